// Stand-in for applandeo material-calendar-view com.applandeo.materialcalendarview.EventDay: the
// day (a Calendar at local midnight) handed to OnDayClickListener.
package com.applandeo.materialcalendarview

import java.util.Calendar

class EventDay(val calendar: Calendar)
