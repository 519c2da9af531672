// Stand-in for applandeo material-calendar-view com.applandeo.materialcalendarview.CalendarView (the
// 1.9.2 artifact's OnDayClickListener is no fun interface, so the app's lambdas do not compile
// against it): a month page with previous/next buttons, a weekday row and a 6x7 grid of day
// TextViews. Days outside the minimum/maximum dates are greyed and paging stops at their months;
// a tap on any day calls the OnDayClickListener with that day; setDate shows the date's month and
// marks the date.
package com.applandeo.materialcalendarview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var minimumDate: Calendar? = null
    private var maximumDate: Calendar? = null
    private var selectedDate: Calendar? = null
    private var onDayClickListener: OnDayClickListener? = null

    /** First day of the month shown. */
    private val page: Calendar = midnight(Calendar.getInstance()).apply { set(Calendar.DAY_OF_MONTH, 1) }

    private val previousButton = Button(context).apply { text = "<" }
    private val forwardButton = Button(context).apply { text = ">" }
    private val monthLabel = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 18f
    }
    private val dayViews = List(6 * 7) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
        }
    }

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(previousButton)
            addView(monthLabel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(forwardButton)
        })
        val firstDayOfWeek = Calendar.getInstance().firstDayOfWeek
        val weekdayNames = DateFormatSymbols.getInstance().shortWeekdays
        addView(LinearLayout(context).apply {
            for (i in 0 until 7) {
                addView(TextView(context).apply {
                    gravity = Gravity.CENTER
                    text = weekdayNames[(firstDayOfWeek - 1 + i) % 7 + 1]
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
        })
        dayViews.chunked(7).forEach { week ->
            addView(LinearLayout(context).apply {
                week.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            })
        }
        previousButton.setOnClickListener { turnPage(-1) }
        forwardButton.setOnClickListener { turnPage(1) }
        render()
    }

    fun setMinimumDate(calendar: Calendar) {
        minimumDate = midnight(calendar)
        render()
    }

    fun setMaximumDate(calendar: Calendar) {
        maximumDate = midnight(calendar)
        render()
    }

    /**
     * The date is not checked against the minimum or maximum here. The library's setDate throws
     * OutOfDateRangeException for a date outside that range, whereas this stub shows the date's
     * month and marks it.
     */
    fun setDate(date: Calendar) {
        selectedDate = midnight(date)
        page.timeInMillis = selectedDate!!.timeInMillis
        page.set(Calendar.DAY_OF_MONTH, 1)
        render()
    }

    fun setDate(date: Date) {
        setDate(Calendar.getInstance().apply { time = date })
    }

    fun setOnDayClickListener(listener: OnDayClickListener) {
        onDayClickListener = listener
    }

    private fun turnPage(months: Int) {
        page.add(Calendar.MONTH, months)
        render()
    }

    private fun isOutOfRange(day: Calendar): Boolean =
        minimumDate?.let { day.before(it) } == true || maximumDate?.let { day.after(it) } == true

    private fun render() {
        monthLabel.text = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(page.time)
        val lastDayOfPreviousMonth = (page.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        val nextMonth = (page.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        previousButton.isEnabled = minimumDate?.let { lastDayOfPreviousMonth.before(it) } != true
        forwardButton.isEnabled = maximumDate?.let { nextMonth.after(it) } != true

        val today = midnight(Calendar.getInstance())
        val day = page.clone() as Calendar
        while (day.get(Calendar.DAY_OF_WEEK) != day.firstDayOfWeek) day.add(Calendar.DAY_OF_MONTH, -1)
        dayViews.forEach { view ->
            val date = day.clone() as Calendar
            val inMonth = date.get(Calendar.MONTH) == page.get(Calendar.MONTH)
            view.text = date.get(Calendar.DAY_OF_MONTH).toString()
            view.setTextColor(
                when {
                    !inMonth -> Color.rgb(0xCC, 0xCC, 0xCC)
                    isOutOfRange(date) -> Color.rgb(0x99, 0x99, 0x99)
                    date.timeInMillis == today.timeInMillis -> Color.rgb(0x29, 0x62, 0xFF)
                    else -> Color.BLACK
                }
            )
            val selected = inMonth && date.timeInMillis == selectedDate?.timeInMillis
            view.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            view.setBackgroundColor(if (selected) Color.rgb(0xBB, 0xDE, 0xFB) else Color.TRANSPARENT)
            view.setOnClickListener { onDayClickListener?.onDayClick(EventDay(date.clone() as Calendar)) }
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private fun midnight(calendar: Calendar): Calendar = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
