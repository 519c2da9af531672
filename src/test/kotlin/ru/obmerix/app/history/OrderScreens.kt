package ru.obmerix.app.history

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import io.reactivex.schedulers.TestScheduler
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.saveAccount
import ru.obmerix.app.waitUntil
import ru.obmerix.app.pick

/** Helpers for the order screens: the seeded account logged in, the drawer, the polling clock. */

/**
 * Logs the seeded account in (as a stored account), starts the app and opens My orders from the
 * drawer; a [password] other than the account's is stored just before, as if changed elsewhere.
 */
fun openOrders(password: String = "Passw0rd"): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    context.saveAccount(Account("ivan@example.com", "Passw0rd"))
    return launchApp().apply {
        context.saveAccount(Account("ivan@example.com", password))
        pick(R.id.navOrders)
    }
}

/** Runs the polling clock (Rx computation scheduler, see RxJavaPlugins in the tests) until [done]. */
fun TestScheduler.pollUntil(what: String, done: () -> Boolean) =
    waitUntil(what) { advanceTimeBy(1, TimeUnit.SECONDS); done() }

/** The order page (0 active, 1 used) of the history host shown in [activity]. */
fun ordersPage(activity: MainActivity, position: Int): OrderHistoryFragment {
    val host = activity.current() as OrderHistoryHostFragment
    host.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
    idle()
    return host.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position") as OrderHistoryFragment
}

/** The shown row of the order list whose number is [orderId], or null. */
fun orderRow(page: OrderHistoryFragment, orderId: Int): View? {
    val recycler = page.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.hostRecycler)
    if (recycler.visibility != View.VISIBLE) return null
    val number = page.getString(R.string.format_ticket_order_number, orderId)
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tvOrderNumber).text.toString() == number }
}
