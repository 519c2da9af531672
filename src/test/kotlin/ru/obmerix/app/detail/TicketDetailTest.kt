/*
 * Tests the ticket detail screen for order 1001 of the seeded account. Its tickets are paged in a
 * ViewPager; each shows a QR code and loads its own page into a web view, and the tickets are
 * cached in Realm by order. setUp replaces RxJava's computation scheduler with a TestScheduler and
 * resetRx restores it, so the order list's polling advances only when pollUntil moves the clock.
 * The tests also cover the passbook button with and without a pass app installed, and the server's
 * error for an unknown order.
 */
package ru.obmerix.app.detail

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.realm.Realm
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.history.model.Ticket
import ru.obmerix.app.history.openOrders
import ru.obmerix.app.history.orderRow
import ru.obmerix.app.history.ordersPage
import ru.obmerix.app.history.pollUntil
import ru.obmerix.app.idle
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class TicketDetailTest {

    /**
     * JUnit creates a new test object for each method, so each test gets its own clock.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /**
     * Without the reset, the scheduler handler would stay installed for later tests in the same
     * process.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Order 1001 of the seeded account (two tickets, travelled 3 days ago), opened from My orders. */
    private fun openTickets(activity: MainActivity): TicketDetailFragment {
        val used = ordersPage(activity, 1)
        // Order 1001 is on the used page (index 1); its row appears only as the clock drives the
        // polling.
        clock.pollUntil("the used order") { orderRow(used, 1001) != null }
        orderRow(used, 1001)!!.findViewById<Button>(R.id.btnTickets).performClick()
        idle()
        val detail = activity.current() as TicketDetailFragment
        // Waits until both tickets of the order are in the pager's adapter.
        waitUntil("the tickets") { detail.requireView().findViewById<ViewPager>(R.id.pager).adapter?.count == 2 }
        return detail
    }

    @Test
    fun theTicketsOfAnOrderShowTheirQrCodesAndPages() {
        val activity = openOrders()
        val detail = openTickets(activity)
        val pager = detail.requireView().findViewById<ViewPager>(R.id.pager)
        val web = shadowOf(detail.requireView().findViewById<WebView>(R.id.wvQrDetails))

        // The pager keeps neighbouring pages as children in no fixed order, so the first ticket is
        // found by its counter text formatted with 1 and 2 rather than by index.
        val first = (0 until pager.childCount).map { pager.getChildAt(it) }.single {
            it.findViewById<TextView>(R.id.tvCounter).text == activity.getString(R.string.format_ticket_count, 1, 2)
        }
        waitUntil("the QR code") { first.findViewById<ImageView>(R.id.ivQrCode).drawable != null }
        waitUntil("the first ticket's page") { web.lastLoadedUrl != null }
        // Fetches the loaded URL from the backend to check that the page belongs to ticket 1001-1.
        assertTrue(URL(web.lastLoadedUrl).readText().contains("1001-1"))

        // Moving to the second page must load that ticket's page into the same web view.
        pager.currentItem = 1
        idle()
        assertTrue(URL(web.lastLoadedUrl).readText().contains("1001-2"))

        // cached for the order
        val realm = Realm.getDefaultInstance()
        assertEquals(listOf("1001-1", "1001-2"),
            realm.where(Ticket::class.java).equalTo("orderId", 1001).findAll().map { it.printedId })
        realm.close()
    }

    @Test
    fun passbookGoesToAPassAppOrSaysThereIsNone() {
        val activity = openOrders()
        val passbook = openTickets(activity).requireView().findViewById<Button>(R.id.btnPassbook)

        // With no activity for the pass MIME type, the click only shows a toast and starts
        // nothing.
        passbook.performClick()
        assertEquals(activity.getString(R.string.error_no_passbook_apps), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        val wallet = ComponentName("org.example.wallet", "org.example.wallet.PassActivity")
        // Registers an activity for ACTION_VIEW of http data with the pkpass type, so the second
        // click has somewhere to go.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(wallet)
            addIntentFilterForActivity(wallet, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
                addDataType("application/vnd.apple.pkpass")
            })
        }
        passbook.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.apple.pkpass", intent.type)
        // The data URI must carry type=passbook and the order id as oid.
        assertEquals(listOf("passbook", "1001"), listOf("type", "oid").map { intent.data!!.getQueryParameter(it) })
    }

    @Test
    fun anOrderTheServerDoesNotKnowShowsItsError() {
        val activity = openOrders()
        // Opens the detail directly with an id the server does not know, bypassing the order list;
        // the error comes back as a dialog.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, TicketDetailFragment.newInstance(999999)).commit()
        waitUntil("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Order 999999 not found",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
