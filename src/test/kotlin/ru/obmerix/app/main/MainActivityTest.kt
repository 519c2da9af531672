/*
 * Checks the first start. It covers the ticket purchase screen filled from the server's menu, the
 * drawer opened from the toolbar button, the drawer entries with and without a stored login, and
 * the exit confirmation on Back.
 */
package ru.obmerix.app.main

import android.os.Looper
import android.widget.TextView
import java.time.Duration
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.launchApp
import ru.obmerix.app.textsOf
import ru.obmerix.app.ticket.choose.view.ChooseTicketFragment
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.saveAccount
import ru.obmerix.app.waitUntil
import ru.obmerix.app.drawerItemsShown

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheMenuFromTheServerTheDrawerAndAsksBeforeExit() {
        val activity = launchApp()
        val fragment = activity.current()
        assertTrue(fragment is ChooseTicketFragment)
        // The menu arrives asynchronously; the test waits until the screen's texts include
        // Direction.
        waitUntil("the ticket menu") { textsOf(fragment!!.requireView()).contains("Direction") }

        // The toolbar button is looked up in the options menu by its item id and then selected.
        val hamburger = shadowOf(activity).optionsMenu.findItem(0x65)
        activity.onOptionsItemSelected(hamburger)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opening the drawer is animated. The main looper is advanced in 30 steps of 20 ms (600 ms
        // in all), with computeScroll after each step, so the drawer finishes sliding open.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // logged out: log in is offered, orders, account and exit are not; a stored login turns them round
        assertEquals(listOf(true, false, false, false), activity.drawerItemsShown(R.id.navAuth, R.id.navOrders, R.id.navAccount, R.id.navExit))
        activity.saveAccount(Account("ivan@example.com", "Passw0rd"))
        // The entries are checked on an activity launched after the account was stored; the
        // logged-in set is the inverse of the logged-out one.
        assertEquals(listOf(false, true, true, true), launchApp().drawerItemsShown(R.id.navAuth, R.id.navOrders, R.id.navAccount, R.id.navExit))

        // Back on the start screen must show the exit warning instead of closing.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(
            activity.getString(R.string.office_exit_warning),
            dialog.findViewById<TextView>(android.R.id.message).text.toString()
        )
    }
}
