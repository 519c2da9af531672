/*
 * Tests the navigation drawer. Each entry opens its screen: schedule, info, the fares page and
 * ticket purchase. Feedback starts a dial intent and leaves the current screen in place. While
 * logged out, orders show the log-in screen, whose registration link stacks a screen that Up
 * returns from. The second test checks that exit clears the stored login and the Realm cache and
 * switches the drawer back to its logged-out entries.
 */
package ru.obmerix.app.main

import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.ActionBar
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.Backend
import ru.obmerix.app.R
import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.auth.AuthFragment
import ru.obmerix.app.auth.RegistrationFragment
import ru.obmerix.app.current
import ru.obmerix.app.drawerItemsShown
import ru.obmerix.app.history.model.OrderHistorySection
import ru.obmerix.app.idle
import ru.obmerix.app.info.InfoFragment
import ru.obmerix.app.info.WebViewFragment
import ru.obmerix.app.launchApp
import ru.obmerix.app.pick
import ru.obmerix.app.schedule.ScheduleHostFragment
import ru.obmerix.app.storeLogin
import ru.obmerix.app.ticket.choose.view.ChooseTicketFragment
import ru.obmerix.app.utils.authHeader

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @Test
    fun drawerItemsOpenTheirScreensFeedbackDialsAndUpGoesBack() {
        val activity = launchApp()
        activity.pick(R.id.navSchedule)
        assertTrue(activity.current() is ScheduleHostFragment)
        activity.pick(R.id.navInfo)
        assertTrue(activity.current() is InfoFragment)
        activity.pick(R.id.navTable)
        // The fares entry passes its URL to the web view as an argument; only its prefix is
        // checked, against the backend's base URL.
        val url = (activity.current() as WebViewFragment).requireArguments().getString(WebViewFragment.ARG_PARAM_URL)!!
        assertTrue(url, url.startsWith(Backend.stub.baseUrl + "mobi-app/tariffs_"))

        activity.pick(R.id.navFeedback)
        // Feedback starts ACTION_DIAL and leaves the web view from the previous pick showing.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("8(800)555-00-00", dial.data!!.schemeSpecificPart.trim())
        assertTrue(activity.current() is WebViewFragment)

        // logged out: orders ask for the login first; its registration link stacks a screen that Up leaves
        activity.pick(R.id.navOrders)
        val auth = activity.current() as AuthFragment
        auth.requireView().findViewById<Button>(R.id.btnRegistration).performClick()
        idle()
        assertTrue(activity.current() is RegistrationFragment)
        // With a screen stacked, the action bar shows the Up arrow, and Up pops back to the log-in
        // screen.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        activity.onSupportNavigateUp()
        idle()
        assertTrue(activity.current() is AuthFragment)

        activity.pick(R.id.navBuyTicket)
        assertTrue(activity.current() is ChooseTicketFragment)
    }

    @Test
    fun exitLogsOutClearsTheCacheAndShowsTheLogin() {
        storeLogin("ivan@example.com", "Passw0rd")
        val activity = launchApp()
        // Puts one order into Realm so the test can see that exit clears it.
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(listOf(OrderHistorySection(orderId = 7))) }
        activity.pick(R.id.navAccount)
        assertTrue(activity.current() is AccountFragment)

        activity.pick(R.id.navExit)
        assertTrue(activity.current() is AuthFragment)
        // With the stored login removed, no auth header can be built.
        assertNull(activity.authHeader())
        assertTrue(Realm.getDefaultInstance().where(OrderHistorySection::class.java).findAll().isEmpty())
        // After exit, only log in is shown; orders, account and exit are hidden again.
        assertEquals(listOf(true, false, false, false),
            activity.drawerItemsShown(R.id.navAuth, R.id.navOrders, R.id.navAccount, R.id.navExit))
    }
}
