/*
 * Drives the shop's payment flow end to end under Robolectric. Each test launches the shop and
 * buys a ticket through the menu, address and template screens, then waits for what the payment
 * screen leads to. The unpaid case expects a dialog with the gateway's status and a return to the
 * ticket choice. The paid case first installs a Payment.stub hook that marks the order paid on the
 * Backend stub, then confirms the gateway page in its WebView and expects the order history.
 * Payment.stub is shared state, so the @After hook clears the hook before the next test runs.
 */
package ru.obmerix.app.ticket.payment.view

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.util.function.IntConsumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.obmerix.app.Backend
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.history.OrderHistoryHostFragment
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.textsOf
import ru.obmerix.app.ticket.Payment
import ru.obmerix.app.ticket.choose.view.ChooseTicketFragment
import ru.obmerix.app.ticket.chooseEconomy
import ru.obmerix.app.ticket.confirmAndLogIn
import ru.obmerix.app.ticket.confirmGatewayPage
import ru.obmerix.app.ticket.enterAddress
import ru.obmerix.app.ticket.laidOut
import ru.obmerix.app.ticket.launchShop
import ru.obmerix.app.ticket.listTexts
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class PaymentFragmentTest {

    @After
    fun unpaidAgain() {
        Payment.stub.paidBy = null
    }

    /** Menu, address and passenger data (quick fill from the first template), then Buy. */
    private fun MainActivity.buy(days: Int): Int {
        chooseEconomy(days)
        confirmAndLogIn()
        enterAddress()
        waitUntil("the templates") { listTexts(R.id.templateRecycler).isNotEmpty() }
        // getChildAt(0) is the first template row in the recycler; clicking its button quick-fills
        // the passenger data from that template.
        laidOut(current()!!.requireView().findViewById<RecyclerView>(R.id.templateRecycler)).getChildAt(0)
            .findViewById<View>(R.id.btnTemplate).performClick()
        current()!!.requireView().findViewById<View>(R.id.btnToPayment).performClick()
        waitUntil("the payment") { current() is PaymentFragment }
        // The id is read back as the backend stub's last order for this address. The tests then
        // compare it with the number the screens show. The !! fails the test if no order was
        // recorded.
        return Backend.stub.lastOrderId("ivan@example.com")!!
    }

    @Test
    fun anUnpaidTransactionShowsTheGatewaysStatusAndStartsAgain() {
        val activity = launchShop()
        val orderId = activity.buy(6)
        // The first two texts on the payment screen are the order number and the amount (300 RUB
        // for the 6-day choice).
        assertEquals(listOf("Order No. $orderId", "300 RUB"), textsOf(activity.current()!!.requireView()).take(2))

        // paidBy is null here, so the transaction stays unpaid and the outcome is an alert dialog.
        // The 30-second limit allows for the slower payment result.
        waitUntil("the payment's result", 30_000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(textsOf(dialog.window!!.decorView).contains("The order is not paid"))
        // The positive button starts the purchase again, which must land back on the ticket
        // choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the ticket choice") { activity.current() is ChooseTicketFragment }
    }

    @Test
    fun aPaidTransactionPassesTheGatewaysPageAndLandsInTheOrderHistory() {
        val activity = launchShop()
        // The hook is set before buy so it is in place once the payment screen starts. The int it
        // receives is passed straight to Backend.stub.markPaid.
        Payment.stub.paidBy = IntConsumer { Backend.stub.markPaid(it) }
        val orderId = activity.buy(7)

        waitUntil("the gateway's page", 30_000) { activity.current() is TdsFragment }
        confirmGatewayPage(activity.current()!!.requireView().findViewById<WebView>(R.id.webView))
        waitUntil("the order history", 30_000) { activity.current() is OrderHistoryHostFragment }
        // The history fragment can appear before its list holds the new order, so the test waits
        // for the order number's text rather than asserting it at once.
        waitUntil("the new order", 30_000) { textsOf(laidOut(activity.current()!!.requireView())).contains("Order No. $orderId") }
        // An empty back stack means reaching the history left no purchase screens for Back to
        // return to.
        assertTrue(activity.supportFragmentManager.backStackEntryCount == 0)
    }
}
