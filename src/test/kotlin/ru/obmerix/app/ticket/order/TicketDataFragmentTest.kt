/*
 * Tests the passenger-data step and the passenger form behind it. The first two tests go from the
 * ticket menu through login and address to a list of one form per ticket; filling the forms,
 * directly or from a template, reveals the buy button, which creates and reserves an order on
 * Backend.stub and then either opens PaymentFragment or, when the reservation fails, stays on the
 * step. The other tests build FillTicketDataActivity alone through formFor to check
 * document-number rules, masking and saving a template on the server.
 */
package ru.obmerix.app.ticket.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.Backend
import ru.obmerix.app.R
import ru.obmerix.app.storeLogin
import ru.obmerix.app.newAccount
import ru.obmerix.app.current
import ru.obmerix.app.ticket.chooseEconomy
import ru.obmerix.app.ticket.confirmAndLogIn
import ru.obmerix.app.ticket.daysFromToday
import ru.obmerix.app.ticket.enterAddress
import ru.obmerix.app.ticket.fill
import ru.obmerix.app.ticket.laidOut
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.ticket.launchShop
import ru.obmerix.app.ticket.listTexts
import ru.obmerix.app.ticket.openForm
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.view.FillTicketDataActivity
import ru.obmerix.app.ticket.payment.view.PaymentFragment
import ru.obmerix.app.ticket.press
import ru.obmerix.app.ticket.receiveForm
import ru.obmerix.app.ticket.tariffView
import ru.obmerix.app.type
import ru.obmerix.app.view.CometaEditText
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class TicketDataFragmentTest {

    @Test
    fun oneFormPerSeatSavedForAllThenBuyReservesTheOrderAndOpensThePayment() {
        val activity = launchShop()
        activity.chooseEconomy(5)
        activity.tariffView("Детский").press(R.id.plusButton)
        activity.confirmAndLogIn()
        activity.enterAddress()
        // One adult and one child give two tickets, each labelled by its tariff until a passenger
        // is filled in.
        assertEquals(listOf("Ticket 1", "Adult passenger", "Ticket 2", "Child passenger"), activity.listTexts(R.id.ticketRecycler))
        val buy = activity.current()!!.requireView().findViewById<View>(R.id.btnToPayment)
        // Buying is hidden while any ticket lacks a passenger.
        assertEquals(View.GONE, buy.visibility)

        val (form, intent) = activity.openForm(0)
        assertEquals("Ticket 1 of 2", form.findViewById<TextView>(R.id.tvTicketCount).text.toString())
        form.fill("Петров", "П.П.", 0, "4510123456")
        // Saving for all copies this passenger to both tickets.
        form.findViewById<View>(R.id.btnSaveForAll).performClick()
        // The form's result is handed back by hand, since Robolectric does not return it itself.
        activity.receiveForm(form, intent)
        assertEquals(listOf("Ticket 1", "Петров П.П.", "Ticket 2", "Петров П.П."), activity.listTexts(R.id.ticketRecycler))

        buy.performClick()
        waitUntil("the payment") { activity.current() is PaymentFragment }
        // The order created for the logged-in account must be the one passed on to payment.
        val orderId = Backend.stub.lastOrderId("ivan@example.com")
        assertEquals(orderId, activity.current()!!.requireArguments().getInt(PaymentFragment.ARG_ORDER_ID))
        // The cost passed on is 300 for the adult plus 150 for the child.
        assertEquals(450, activity.current()!!.requireArguments().getInt(PaymentFragment.ARG_COST))
    }

    @Test
    fun aFailedOrderLeavesThePassengerDataAsTheyWere() {
        val activity = launchShop()
        // A trip 25 days ahead at 12:30, so the seat taken below and this order meet on the same
        // date.
        activity.chooseEconomy(25, "12:30")
        activity.tariffView("Взрослый").press(R.id.plusButton)
        activity.confirmAndLogIn()
        activity.enterAddress()
        // Templates load asynchronously after the step opens.
        waitUntil("the templates") { activity.listTexts(R.id.templateRecycler).contains("Иванов И.П.") }
        val templates = laidOut(activity.current()!!.requireView().findViewById<RecyclerView>(R.id.templateRecycler))
        // Tapping the template fills both tickets with that passenger, as the next assert shows.
        templates.getChildAt(0).findViewById<View>(R.id.btnTemplate).performClick()
        assertEquals(listOf("Ticket 1", "Иванов И.П.", "Ticket 2", "Иванов И.П."), activity.listTexts(R.id.ticketRecycler))
        // Another order takes one seat of that trip first, so the app's reservation for two is
        // meant to fail.
        takeOneSeat(12, daysFromToday(25))

        val before = Backend.stub.lastOrderId("ivan@example.com")!!
        val buy = activity.current()!!.requireView().findViewById<View>(R.id.btnToPayment)
        buy.performClick()
        // A higher order id than before shows that the app created its order; the reservation
        // follows.
        waitUntil("the order") { Backend.stub.lastOrderId("ivan@example.com")!! > before }
        waitUntil("the reservation's answer") { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // After the failed reservation the screen stays on passenger data with the buy button
        // shown again.
        assertTrue(activity.current() is TicketDataFragment)
        assertEquals(View.VISIBLE, buy.visibility)
    }

    /** Another buyer takes one seat of the trip's Economy class. */
    private fun takeOneSeat(schedId: Int, day: java.util.Calendar) {
        // Posts JSON with basic auth for the account and returns the body; HttpURLConnection
        // throws on an error status when the input stream is read, so a refused call fails the
        // test.
        fun post(path: String, body: String): String = (URL(Backend.stub.baseUrl + "rocket-api-mps/client/service/" + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ivan@example.com:Passw0rd".toByteArray()))
            outputStream.write(body.toByteArray())
            inputStream.readBytes().toString(Charsets.UTF_8)
        }
        // The backend takes the trip date as yyyy-MM-dd.
        val date = java.text.SimpleDateFormat("yyyy-MM-dd").format(day.time)
        val order = post("createOrder", """{"guid":"C2D7A85324F34E3FE0534648100A4692","menuId":101,"tripDate":"$date","schedId":$schedId,
            "email":"ivan@example.com","mobile":"79001234567","passenger":[{"subMenuId":1011,"personalInfo":{"surname":"Сидоров","firstName":"С.","docType":"1","docNumber":"4510000000"}}]}""")
        // The order id and token are pulled from the answer by regex, and !! fails the test if
        // either is missing.
        val id = Regex("\"orderId\":(\\d+)").find(order)!!.groupValues[1]
        val token = Regex("\"token\":\"(\\w+)\"").find(order)!!.groupValues[1]
        // Reserving by id and token is what actually holds the seat.
        post("reserveOrder/$id/$token", "{}")
    }

    /**
     * Builds the form alone for one ticket with no templates; extras lets a test add more intent
     * data. Backend.stub is read first so it exists before the activity starts, and the wait
     * covers the document types loading.
     */
    private fun formFor(extras: Intent.() -> Unit = {}): FillTicketDataActivity = Backend.stub.let {
        Robolectric.buildActivity(FillTicketDataActivity::class.java,
            Intent().putExtra("ticketCount", 1).putParcelableArrayListExtra("template_ids", arrayListOf<Template>()).apply(extras)).setup().get()
    }.also { form -> waitUntil("the document types") { form.findViewById<View>(R.id.btnDocumentType).isEnabled } }

    /**
     * Returns the template from the result intent, or null when validation kept the form from
     * setting a result.
     */
    private fun FillTicketDataActivity.save(): Template? {
        findViewById<View>(R.id.btnSave).performClick()
        return shadowOf(this).resultIntent?.getParcelableExtra("dataTemplate")
    }

    @Test
    fun documentNumbersMustMatchTheTypeAndAreStoredMasked() {
        val form = formFor()
        val number = form.findViewById<CometaEditText>(R.id.etDocumentNumber)
        form.fill("Петров", "", 0, "4510123456")
        // Empty initials block the save and put the error on that field.
        assertEquals(null, form.save())
        assertEquals("Fill in this field", form.findViewById<CometaEditText>(R.id.etInitials).getError().toString())

        form.fill("Петров", "П.П.", 0, "45101234")
        // Eight digits do not match the type at position 0.
        assertEquals(null, form.save())
        assertEquals("The number does not match the document type", number.getError().toString())

        form.fill("Петров", "П.П.", 3, "1234567") // the second of the foreign document's patterns
        // A 7-digit number is masked as its first two digits, four asterisks and its last digit.
        assertEquals("12****7", form.save()!!.docNumber)
        form.fill("Петров", "П.П.", 0, "4510123456")
        // Position 0 is stored as docType "1", with the 10-digit number keeping two digits at each
        // end.
        assertEquals(listOf("45******56", "1"), form.save()!!.let { listOf(it.docNumber, it.docType) })
    }

    @Test
    fun saveAsTemplateStoresThePassengerOnTheServer() {
        // A fresh logged-in account, so the template can be stored on the server.
        storeLogin(newAccount("tpl"), "Passw0rd1")
        val form = formFor()
        form.fill("Петров", "П.П.", 0, "4510123456")
        form.findViewById<View>(R.id.btnSaveAsTemplate).performClick()
        // Saving as a template waits for the server, so the result comes later.
        waitUntil("the saved template") { shadowOf(form).resultIntent?.getParcelableExtra<Template>("dataTemplate") != null }
        val saved = shadowOf(form).resultIntent.getParcelableExtra<Template>("dataTemplate")!!
        assertEquals(listOf("Петров", "45******56"), listOf(saved.surname, saved.docNumber))
        // The server assigns the id, which must be positive.
        assertTrue(saved.templateId!! > 0)
    }
}
