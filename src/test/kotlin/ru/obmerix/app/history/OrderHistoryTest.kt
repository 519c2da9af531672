/*
 * Tests My orders and the code behind it. It covers the active and used pages filled from the
 * server, and the Realm store that splits orders at today's midnight and notifies its listeners.
 * It also covers the polling in OrderHistoryService and the switch to silent log-in when the
 * account is rejected. RxJava's computation scheduler is swapped for a TestScheduler before each
 * test and reset after it, so polling advances only when a test moves the clock with pollUntil or
 * advanceTimeBy.
 */
package ru.obmerix.app.history

import android.widget.Button
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.R
import ru.obmerix.app.auth.SocAuthActivity
import ru.obmerix.app.current
import ru.obmerix.app.detail.TicketDetailFragment
import ru.obmerix.app.history.model.OrderHistoryResponse
import ru.obmerix.app.history.model.OrderHistorySection
import ru.obmerix.app.history.model.OrderTicketsResponse
import ru.obmerix.app.history.service.OrderHistoryApiInterface
import ru.obmerix.app.history.service.OrderHistoryService
import ru.obmerix.app.history.service.realm.getOrders
import ru.obmerix.app.history.service.realm.saveOrders
import ru.obmerix.app.idle
import io.reactivex.disposables.CompositeDisposable

@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {

    /** The polling interval runs on the computation scheduler: this clock drives it. */
    private val clock = TestScheduler()

    @Before
    fun pollingClock() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    // The seeded account's orders: 1001 travelled 3 days ago, 1002 travels in 2 days (both paid).
    @Test
    fun ordersFromTheServerFillTheActiveAndUsedTabsAndTicketsOpenTheDetail() {
        val activity = openOrders()
        val active = ordersPage(activity, 0)
        // No poll has answered before the clock moves, so the row is still absent.
        assertNull(orderRow(active, 1002))

        clock.pollUntil("the active order") { orderRow(active, 1002) != null }
        // Order 1001 is in the past, so it must appear only on the used page.
        assertNull(orderRow(active, 1001))
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
        val update = activity.current()!!.requireView().findViewById<Button>(R.id.btnUpdate)
        // The update button's label must start with the last-update text formatted with today's
        // date. The label is passed as the assertion message so a failure shows it.
        assertTrue(update.text.toString(), update.text.startsWith(activity.getString(R.string.format_lats_update, today)))

        val used = ordersPage(activity, 1)
        clock.pollUntil("the used order") { orderRow(used, 1001) != null }
        assertNull(orderRow(used, 1002))

        // the update button fetches again: orders dropped from the cache come back
        Realm.getDefaultInstance().apply { executeTransaction { it.deleteAll() } }.close()
        idle()
        assertNull(orderRow(used, 1001))
        update.performClick()
        clock.pollUntil("the orders again") { orderRow(used, 1001) != null }

        orderRow(used, 1001)!!.findViewById<Button>(R.id.btnTickets).performClick()
        idle()
        assertTrue(activity.current() is TicketDetailFragment)
    }

    @Test
    fun activeAndUsedSplitAtTodaysMidnightAndTheActiveListFollowsChanges() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.deleteAll() }
        // Trip dates are written as yyyy-MM-dd strings relative to now, and tripDateLong is filled
        // from the same string with parseDate.
        fun day(offset: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)
        fun order(id: Int, offset: Int) = OrderHistorySection(orderId = id, tripDate = day(offset)).apply {
            tripDateLong = tripDate!!.parseDate()
        }
        // Offsets -1 and -5 fall before today's midnight, while 0 and 2 fall at or after it. So
        // orders 2 and 3 are active, and 1 and 4 are used.
        realm.saveOrders(listOf(order(1, -1), order(2, 0), order(3, 2), order(4, -5)))

        val active = mutableListOf<List<Int?>>()
        val used = mutableListOf<List<Int?>>()
        // Each listener call appends the list it received, so every entry in active or used is one
        // delivery; one entry each means one call so far.
        realm.getOrders(true) { list -> active += list.map { it.orderId } }
        realm.getOrders(false) { list -> used += list.map { it.orderId } }
        assertEquals(listOf(listOf(2, 3)), active)
        assertEquals(listOf(listOf(1, 4)), used)

        // a poll stores the same orders again and new ones: no duplicates, the listeners see them
        realm.saveOrders(listOf(order(3, 2), order(5, 1), order(6, -2)))
        // Saving order 3 again adds no duplicate. Order 5 (tomorrow) falls between 2 and 3, and
        // order 6 (two days ago) falls between 1 and 4. The active list is therefore ascending by
        // date and the used list descending.
        assertEquals(listOf(2, 5, 3), active.last())
        assertEquals(listOf(1, 6, 4), used.last())
        realm.close()
    }

    @Test
    fun pollingStopsAtTheFirstOrderNotInProgressAnEmptyListOrTwentyPolls() {
        // The io scheduler runs on the calling thread, so each fake response is handled inside
        // advanceTimeBy and idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Runs the service against a fake API that answers call n with orders whose statuses come
        // from statuses(n). It returns how many calls were made and how many answers reached the
        // success callback.
        fun poll(statuses: (call: Int) -> List<String>): Pair<Int, Int> {
            var calls = 0
            var answers = 0
            val api = object : OrderHistoryApiInterface {
                override fun orderHistory(auth: String?, isActive: Boolean, orderId: Int) =
                    Single.just(OrderHistoryResponse(statuses(++calls).map { OrderHistorySection(status = it) }))

                override fun orderTickets(auth: String?, orderId: Int) = Single.never<OrderTicketsResponse>()
            }
            OrderHistoryService(api, CompositeDisposable()).orderHistory("auth", true, 0, { answers++ }, { throw it })
            // No call has been made after 4 seconds, so the first poll waits longer than that. The
            // 40 further steps of 5 seconds give room for more polls than any case below may make.
            clock.advanceTimeBy(4, TimeUnit.SECONDS)
            assertEquals(0, calls)
            repeat(40) {
                clock.advanceTimeBy(5, TimeUnit.SECONDS)
                idle()
            }
            return calls to answers
        }
        // only the first order decides
        assertEquals(3 to 3, poll { if (it < 3) listOf("INPROGRESS", "PAID") else listOf("PAID", "INPROGRESS") })
        // An empty list stops the polling after the first call.
        assertEquals(1 to 1, poll { emptyList() })
        // An order that stays in progress is polled until the cap of 20 calls.
        assertEquals(20 to 20, poll { listOf("INPROGRESS") })
    }

    @Test
    fun aRejectedAccountStartsTheSilentLogIn() {
        // A different password is stored after launch, so the server rejects the account when the
        // orders are fetched.
        val activity = openOrders(password = "changed-elsewhere")
        clock.pollUntil("the log-in screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SocAuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The main activity keeps showing the order host while the log-in activity is started.
        assertNotNull(activity.current() as? OrderHistoryHostFragment)
    }
}
