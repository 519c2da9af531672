// Stand-in for applandeo material-calendar-view
// com.applandeo.materialcalendarview.listeners.OnDayClickListener: called with the day tapped in a
// CalendarView.
package com.applandeo.materialcalendarview.listeners

import com.applandeo.materialcalendarview.EventDay

fun interface OnDayClickListener {
    fun onDayClick(eventDay: EventDay)
}
