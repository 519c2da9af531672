/*
 * Robolectric tests that drive the schedule screens from the drawer: ScheduleHostFragment shows
 * one tab per region in a ViewPager, each page lists routes, and tapping a route opens
 * ScheduleDetailFragment with the trips and alert for a chosen date. Regions, trips and alerts
 * load asynchronously, so every check first polls with waitUntil and flushes the main looper with
 * idle before reading views. The tests cover the region and route lists, trip times including one
 * that arrives after midnight, an alert that depends on the picked date and route, and the error
 * dialog for a route id the server rejects.
 */
package ru.obmerix.app.schedule

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.applandeo.materialcalendarview.CalendarView
import com.bradano.imageviews.CheckablePreference
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.textsOf
import ru.obmerix.app.waitUntil
import ru.obmerix.app.pick

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    /** Opens Schedule from the drawer, the region tab [tab] and the route named [route]. */
    private fun openRoute(activity: MainActivity, tab: Int, route: String): ScheduleDetailFragment {
        activity.pick(R.id.navSchedule)
        val host = activity.current() as ScheduleHostFragment
        // Regions arrive asynchronously, so the pager has no adapter at first; selecting a tab
        // before that would find no tab and fail on the !! below.
        waitUntil("the regions") { host.requireView().findViewById<ViewPager>(R.id.viewPager).adapter != null }
        host.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        idle()
        // The tag "android:switcher:<pager id>:<position>" is the one a FragmentPagerAdapter gives
        // its pages, so this finds the route list of the selected tab; the idle above lets that
        // page create its view first.
        val routes = host.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$tab")!!
            .requireView().findViewById<RecyclerView>(R.id.recycler)
        (0 until routes.childCount).map { routes.getChildAt(it) as TextView }.single { it.text == route }.performClick()
        // Lets the navigation transaction run, so current() returns the detail fragment and not
        // the host.
        idle()
        return activity.current() as ScheduleDetailFragment
    }

    /**
     * Keeps the current time of day and lets Calendar roll over month and year ends, so day(7)
     * near the end of a month lands in the next month.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    /** Opens the calendar with the date row and taps [date] (paging forward to its month). */
    private fun pick(detail: ScheduleDetailFragment, date: Calendar) {
        val view = detail.requireView()
        // Tapping the date row is what makes the calendar visible; the assert below fails fast if
        // that stops happening.
        view.findViewById<CheckablePreference>(R.id.prefDate).performClick()
        val calendar = view.findViewById<CalendarView>(R.id.calendar)
        assertEquals(View.VISIBLE, calendar.visibility)
        val header = calendar.getChildAt(0) as ViewGroup
        // "LLLL" is the standalone month name, so with the default locale the text matches the
        // calendar header label such as a nominative month followed by the year.
        val month = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(date.time)
        // Header child 1 is read as the month label and child 2 as the forward arrow; at most 13
        // taps reach dates about a year ahead, and taps stop once the label matches. The children
        // from index 2 on are week rows of seven day cells. Cells greyed as 0xCCCCCC belong to
        // neighbouring months, so a day such as 1 that shows twice keeps only its in-month cell;
        // single() fails if none or more remain.
        repeat(13) { if ((header.getChildAt(1) as TextView).text != month) header.getChildAt(2).performClick() }
        (2 until calendar.childCount).flatMap { week -> (calendar.getChildAt(week) as ViewGroup).let { w -> (0 until 7).map { w.getChildAt(it) as TextView } } }
            .single { it.text == date.get(Calendar.DAY_OF_MONTH).toString() && it.currentTextColor != Color.rgb(0xCC, 0xCC, 0xCC) }
            .performClick()
        idle()
    }

    /**
     * Trimmed so that texts padded for layout still compare equal to the plain strings in the
     * asserts.
     */
    private fun shown(detail: ScheduleDetailFragment) = textsOf(detail.requireView()).map { it.trim() }

    /**
     * Checks only visibility; the alert's content is read through shown().
     */
    private fun alertShown(detail: ScheduleDetailFragment) =
        detail.requireView().findViewById<View>(R.id.alertView).visibility == View.VISIBLE

    /**
     * Waits until at least one trip row is bound, which is the sign that the date's trips have
     * loaded.
     */
    private fun waitTrips(detail: ScheduleDetailFragment) = waitUntil("the trips") {
        detail.requireView().findViewById<RecyclerView>(R.id.recycler).childCount > 0
    }

    @Test
    fun regionsRoutesAndARoutesTripsWithItsAlert() {
        val activity = launchApp()
        activity.pick(R.id.navSchedule)
        val host = activity.current() as ScheduleHostFragment
        val tabs = host.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Waits for exactly two tabs, so a partial list of regions cannot pass.
        waitUntil("the regions") { tabs.tabCount == 2 }
        assertEquals(listOf("Залив", "Побережье"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        // Lets the pager attach the first page, so its fragment can be found by tag with a created
        // view.
        idle()
        val firstRegion = host.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0")!!
        // The first region page lists the two directions of one route, in this order.
        assertEquals(listOf("Речной вокзал — Остров", "Остров — Речной вокзал"), textsOf(firstRegion.requireView()))

        val detail = openRoute(activity, 0, "Речной вокзал — Остров")
        waitTrips(detail)
        // The alert loads separately from the trips, so it gets its own wait.
        waitUntil("the alert") { alertShown(detail) }
        // trip 11: 08:00 -> 08:45; the alert of routes 1 and 2 for this week
        assertTrue(shown(detail).containsAll(listOf("08:00", activity.getString(R.string.format_time_in_route, 45), "08:45")))
        assertTrue(shown(detail).containsAll(listOf("Изменение расписания", "Рейс в 16:00 отменён из-за ремонта причала.")))

        // Day 7 is one day past the span of the alert shown today, so the alert view must hide.
        pick(detail, day(7))
        waitUntil("the alert gone") { !alertShown(detail) }
    }

    @Test
    fun aNightTripArrivesNextDayAndTodayCanBePickedAgain() {
        val detail = openRoute(launchApp(), 0, "Речной вокзал — Остров")
        waitTrips(detail)
        // trip 13 runs on Fridays and Saturdays: 23:30 -> 00:20
        val friday = (1..7).map { day(it) }.first { it.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY }
        pick(detail, friday)
        val trips = detail.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Rows are bound only for visible positions, so each poll scrolls to the last item to make
        // the late-evening trip's row exist before its texts are read.
        waitUntil("the night trip") {
            trips.scrollToPosition(trips.adapter!!.itemCount - 1)
            shown(detail).contains("23:30")
        }
        // 23:30 plus 50 minutes crosses midnight to 00:20; the message prints all shown texts when
        // the check fails.
        assertTrue(shown(detail).toString(), shown(detail).containsAll(listOf("23:30", detail.getString(R.string.format_time_in_route, 50), "00:20")))

        // a second day picked before the first day's trips came: only the second day's are listed
        val sunday = (friday.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 2) }
        pick(detail, friday)
        // Sunday is picked straight after Friday, so Friday's answer may still be on its way when
        // Sunday's list is shown.
        pick(detail, sunday)
        waitUntil("Sunday's three trips") { trips.adapter!!.itemCount == 3 }
        // The pause and the idle let any late answer for Friday be delivered; the list must still
        // hold Sunday's three trips afterwards.
        Thread.sleep(300)
        idle()
        assertEquals(3, trips.adapter!!.itemCount)

        pick(detail, day(0))
        // Same "dd MMMM yyyy" format as the date row, so today's text is found among the row's
        // texts.
        val today = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(day(0).time)
        assertTrue(textsOf(detail.requireView().findViewById(R.id.prefDate)).contains(today))
    }

    @Test
    fun anAlertAppliesOnItsRoutesWithinItsDates() {
        // "Морской вокзал — Мыс" is route 3; its alerts run from day 3 to day 9 and from day 20 to
        // day 25, while the alert of routes 1 and 2 covers days 0 to 6
        val detail = openRoute(launchApp(), 1, "Морской вокзал — Мыс")
        waitTrips(detail)
        // Day 0 is outside both of route 3's alert spans, and the alert of routes 1 and 2 is not
        // shown on route 3.
        assertFalse(alertShown(detail))
        // Day 4 falls inside the span from day 3 to day 9.
        pick(detail, day(4))
        waitUntil("the route's alert") { alertShown(detail) }
        assertTrue(shown(detail).contains("Временный причал"))
        // Day 10 is after day 9 and before day 20, so no alert covers it.
        pick(detail, day(10))
        waitUntil("the alert gone") { !alertShown(detail) }
    }

    @Test
    fun aRouteTheServerDoesNotKnowShowsItsError() {
        val activity = launchApp()
        // Skips the drawer and places the detail fragment for route 99 in the container directly.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, ScheduleDetailFragment.newInstance(99)).commit()
        // The error appears as a dialog whose message text is the server's answer, read from
        // android.R.id.message.
        waitUntil("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Unknown route 99",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
