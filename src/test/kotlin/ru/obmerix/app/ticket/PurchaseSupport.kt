package ru.obmerix.app.ticket

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.CalendarView
import android.content.Intent
import android.webkit.WebView
import org.robolectric.shadows.ShadowListPopupWindow
import ru.obmerix.app.ticket.passenger.view.FillTicketDataActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.common.api.ServerAddress
import ru.obmerix.app.launchApp
import stubs.payment.PaymentStub
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.textsOf
import ru.obmerix.app.ticket.address.AddressFragment
import ru.obmerix.app.ticket.choose.view.SingleTariffView
import ru.obmerix.app.ticket.order.TicketDataFragment
import ru.obmerix.app.view.CometaEditText
import ru.obmerix.app.waitUntil
import ru.obmerix.app.type

/** The payment gateway stand-in, one per test run, and the app pointed at it; it answers unpaid unless a test sets paidBy. */
object Payment {
    val stub: PaymentStub by lazy {
        PaymentStub().start().also { System.setProperty(ServerAddress.PAYMENT, it.baseUrl) }
    }
}

/** Starts the app with the payment stand-in. */
fun launchShop(): MainActivity {
    Payment.stub
    return launchApp()
}

/** Does what a browser does with the gateway's page shown in [webView]: submits its form and follows the redirect. */
fun confirmGatewayPage(webView: WebView) {
    val page = URL(shadowOf(webView).lastLoadedUrl).readText()
    val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]
    val post = (URL(action).openConnection() as HttpURLConnection).apply { requestMethod = "POST"; instanceFollowRedirects = false }
    val landing = post.getHeaderField("Location").also { post.disconnect() }
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, landing)
    idle()
}

/** Every view under [view] (itself included). */
fun allViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

/** The menu list of the ticket-choice screen, laid out anew. */
fun MainActivity.menu(): RecyclerView = laidOut(current()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView))

/** The shown menu row holding [text]. */
fun MainActivity.row(text: String): View = menu().let { r ->
    (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { textsOf(it).any { t -> t.startsWith(text) } }
        ?: throw AssertionError("no row '$text' in ${textsOf(r)}")
}

/** Taps the menu row holding [text] (its title view when it has one), then waits until [until] holds. */
fun MainActivity.tap(text: String, until: () -> Boolean = { true }) {
    val row = row(text)
    (row.findViewById<View>(R.id.titleGroup) ?: row.findViewById<View>(R.id.titleView) ?: row.findViewById<View>(R.id.applyButton)).performClick()
    waitUntil("after tapping '$text'") { until() }
}

fun MainActivity.menuTexts(): List<String> = textsOf(menu())

/** Taps [day] in the open calendar, turning the months forward while the calendar lets it. */
fun MainActivity.tapDay(day: Calendar) {
    val calendar = allViews(menu()).filterIsInstance<CalendarView>().single()
    val page = daysFromToday(0).apply { set(Calendar.DAY_OF_MONTH, 1) }
    fun gridStart() = (page.clone() as Calendar).apply {
        while (get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) add(Calendar.DAY_OF_MONTH, -1)
    }
    fun cell(): Int = ((day.timeInMillis - gridStart().timeInMillis + 3_600_000 * 12) / 86_400_000).toInt()
    val forward = allViews(calendar).filterIsInstance<Button>().first { it.text == ">" }
    while (cell() > 41 && forward.isEnabled) {
        forward.performClick()
        page.add(Calendar.MONTH, 1)
    }
    val cells = allViews(calendar).filterIsInstance<TextView>().filter { it !is Button && it.text.matches(Regex("\\d{1,2}")) }
    cells[cell()].performClick()
    idle()
}

fun daysFromToday(n: Int): Calendar = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    add(Calendar.DAY_OF_YEAR, n)
}

/** The ticket-choice menu from the date to the Economy tariff of the trip at [time] in [days] days, adults preset. */
fun MainActivity.chooseEconomy(days: Int, time: String = "08:00") {
    waitUntil("the ticket menu") { menuTexts().contains("Direction") }
    tap("Trip date")
    tapDay(daysFromToday(days))
    tap("Direction")
    tap("Речной вокзал — Остров")
    tap("Departure time") { menuTexts().contains(time) }
    tap(time) { menuTexts().count { it.matches(Regex("\\d\\d:\\d\\d")) } == 1 }
    tap("Seats") { menuTexts().contains("Эконом") }
    tap("Эконом")
}

/** The passenger-count view of [title] in the open tariff. */
fun MainActivity.tariffView(title: String) = allViews(row("Эконом")).filterIsInstance<SingleTariffView>()
    .first { it.ticketMenu.title == title }

/** Presses [button] as a person can: not while it is disabled. */
fun SingleTariffView.press(button: Int) {
    findViewById<View>(button).takeIf { it.isEnabled }?.performClick()
    idle()
}

/** Lays [view] out on a tall screen, so that every row of its lists is there. */
fun <V : View> laidOut(view: V): V = view.also {
    it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    it.layout(0, 0, 1080, 20000)
}

/** Confirms the order (a second tap once the open rows have folded), logs in when asked, and waits for the address step. */
fun MainActivity.confirmAndLogIn() {
    tap("Confirm order")
    tap("Confirm order") { current() !is ru.obmerix.app.ticket.choose.view.ChooseTicketFragment }
    val auth = current()!!.requireView()
    if (current() !is AddressFragment) {
        auth.findViewById<CometaEditText>(R.id.etEmail).type("ivan@example.com")
        auth.findViewById<CometaEditText>(R.id.etPassword).type("Passw0rd")
        auth.findViewById<View>(R.id.btnAuth).performClick()
    }
    waitUntil("the address step") { current() is AddressFragment }
}

/** Fills the address step and goes on to the passenger data. */
fun MainActivity.enterAddress(email: String = "ivan@example.com", phone: String = "9001234567") {
    val view = current()!!.requireView()
    view.findViewById<CometaEditText>(R.id.etEmail).type(email)
    view.findViewById<CometaEditText>(R.id.etPhone).type(phone)
    view.findViewById<View>(R.id.btnToPayment).performClick()
    waitUntil("the passenger data") { current() is TicketDataFragment }
}

/** Opens the form of passenger [form] and returns the started FillTicketDataActivity with the intent that started it. */
fun MainActivity.openForm(form: Int): Pair<FillTicketDataActivity, Intent> {
    val list = laidOut(current()!!.requireView().findViewById<RecyclerView>(R.id.ticketRecycler))
    list.getChildAt(form).performClick()
    val intent = shadowOf(this).nextStartedActivityForResult.intent
    val fill = Robolectric.buildActivity(FillTicketDataActivity::class.java, intent).setup().get()
    waitUntil("the document types") { fill.findViewById<View>(R.id.btnDocumentType).isEnabled }
    return fill to intent
}

/** Types a passenger into the form and picks document type [docType] (position in the menu). */
fun FillTicketDataActivity.fill(surname: String, initials: String, docType: Int, number: String) {
    findViewById<CometaEditText>(R.id.etSurname).type(surname)
    findViewById<CometaEditText>(R.id.etInitials).type(initials)
    findViewById<View>(R.id.btnDocumentType).performClick()
    ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(docType)
    findViewById<CometaEditText>(R.id.etDocumentNumber).type(number)
}

/** Hands the form's result back to the passenger-data screen, as the system does when the form finishes. */
fun MainActivity.receiveForm(fill: FillTicketDataActivity, intent: Intent) {
    shadowOf(this).receiveResult(intent, shadowOf(fill).resultCode, shadowOf(fill).resultIntent)
    idle()
}

/** The texts of the passenger-data screen's list [id]. */
fun MainActivity.listTexts(id: Int) = textsOf(laidOut(current()!!.requireView().findViewById<RecyclerView>(id)))
