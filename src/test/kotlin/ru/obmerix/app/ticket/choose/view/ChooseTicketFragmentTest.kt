/*
 * Robolectric tests for the ticket-choice menu, driven through the shared purchase helpers: date,
 * direction, departure time, seat class and tariff counts. They check the arguments handed to the
 * address step, the presale window of the calendar, the tariff and seat limits on the counts, the
 * price shown as the sum of tickets, and the refusal of a class with no free seats.
 */
package ru.obmerix.app.ticket.choose.view

import android.widget.TextView
import java.text.SimpleDateFormat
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
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.ticket.chooseEconomy
import ru.obmerix.app.ticket.confirmAndLogIn
import ru.obmerix.app.ticket.daysFromToday
import ru.obmerix.app.ticket.choose.model.Ticket
import ru.obmerix.app.ticket.launchShop
import ru.obmerix.app.ticket.menuTexts
import ru.obmerix.app.ticket.press
import ru.obmerix.app.ticket.tap
import ru.obmerix.app.ticket.tapDay
import ru.obmerix.app.ticket.tariffView

@RunWith(RobolectricTestRunner::class)
class ChooseTicketFragmentTest {

    /**
     * Same format as the date row title, so the menu text for a day can be matched.
     */
    private fun dayTitle(days: Int) = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(daysFromToday(days).time)

    /**
     * Gives the plus buttons' enabled states in the order of titles.
     */
    private fun MainActivity.plusEnabled(vararg titles: String) = titles.map { tariffView(it).findViewById<android.view.View>(R.id.plusButton).isEnabled }

    private fun MainActivity.count(title: String) = tariffView(title).findViewById<TextView>(R.id.countView).text.toString()

    @Test
    fun choosesDateDirectionTripTariffAndCountsThenGoesThroughLoginToTheAddressStep() {
        val activity = launchShop()
        activity.chooseEconomy(1)
        // Adds one child to the adult preset by chooseEconomy.
        activity.tariffView("Детский").press(R.id.plusButton)
        // The adult costs 300 and the baby 0, as the totals below show, so 450 means the child
        // costs 150.
        assertTrue(activity.menuTexts().toString(), activity.menuTexts().contains("450 rub."))

        activity.confirmAndLogIn()
        val args = activity.current()!!.requireArguments()
        // The trip date is passed as yyyy-MM-dd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(daysFromToday(1).time), args.getString("tripDate"))
        assertEquals(listOf(101, 11), listOf(args.getInt("menuId"), args.getInt("schedId")))
        // Only tariffs with a count above zero are in the order, so the baby tariff at 0 is
        // absent.
        assertEquals(listOf("Взрослый" to 1, "Детский" to 1),
            args.getParcelableArrayList<Ticket>("order")!!.map { it.ticketMenu.title to it.count })
    }

    @Test
    fun calendarTakesOnlyDaysWithinThePresaleDays() {
        val activity = launchShop()
        activity.chooseEconomy(2)
        // The date row now shows the chosen day, so tapping that title reopens the calendar.
        activity.tap(dayTitle(2))
        activity.tapDay(daysFromToday(30)) // maxPresaleDays 30: today + 29 is the last day on sale
        // The refused day leaves both the date and the open tariff unchanged.
        assertTrue(activity.menuTexts().contains(dayTitle(2)))
        assertTrue(activity.menuTexts().contains("Эконом"))
        activity.tapDay(daysFromToday(29))
        assertTrue(activity.menuTexts().contains(dayTitle(29)))
        // An accepted day resets the later choices, so direction, time and seats show their titles
        // again.
        assertTrue(activity.menuTexts().containsAll(listOf("Direction", "Departure time", "Seats")))
    }

    @Test
    fun countsStayWithinTheTariffAndSeatLimitsAndThePriceIsTheirSum() {
        val activity = launchShop()
        activity.chooseEconomy(3)
        // babies may not outnumber adults
        activity.tariffView("Младенец").press(R.id.plusButton)
        // One adult and one baby block a second baby, while the adult and child tariffs stay open.
        assertEquals(listOf(true, true, false), activity.plusEnabled("Взрослый", "Детский", "Младенец"))
        // maxTickets 5 caps the total
        repeat(4) { activity.tariffView("Взрослый").press(R.id.plusButton) }
        assertEquals(listOf("4", "0", "1"), listOf("Взрослый", "Детский", "Младенец").map { activity.count(it) })
        assertEquals(listOf(false, false, false), activity.plusEnabled("Взрослый", "Детский", "Младенец"))
        // Four adults at 300 plus a baby at 0 make 1200.
        assertTrue(activity.menuTexts().contains("1200 rub."))
        // the adult count cannot drop below minTickets
        repeat(4) { activity.tariffView("Взрослый").press(R.id.minusButton) }
        assertEquals(listOf("1", "1"), listOf("Взрослый", "Младенец").map { activity.count(it) })
        // One adult at 300 with a baby at 0 gives 300.
        assertTrue(activity.menuTexts().contains("300 rub."))
    }

    @Test
    fun freeSeatsCapTheCountAndATariffWithNoneIsRefused() {
        val activity = launchShop()
        // The 12:30 trip has two free seats in one class and none in the other.
        activity.chooseEconomy(3, "12:30")
        assertTrue(activity.menuTexts().containsAll(listOf("Общий салон\nFree seats: 2", "Салон с креслами\nNo free seats")))
        // The preset adult plus one more takes both free seats, so no plus button stays enabled.
        activity.tariffView("Взрослый").press(R.id.plusButton)
        assertEquals(listOf(false, false), activity.plusEnabled("Взрослый", "Детский"))

        // A class with no free seats is refused with a dialog instead of opening its tariffs.
        activity.tap("Комфорт")
        assertEquals(activity.getString(R.string.no_tickets),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(activity.menuTexts().contains("500rub."))
    }
}
