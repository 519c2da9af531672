/*
 * Drives a ticket-choosing screen by asking the model for the ticket menu, per-tariff free seats
 * and a route's trips. Each fetch shows progress, and on failure hides it, prints the error and
 * offers a retry that repeats the same call. Free-seat lookups run one tariff after another, and
 * trips use a stored date and route.
 */
package ru.obmerix.app.ticket.choose.presenter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import ru.obmerix.app.common.base.BasePresenter
import ru.obmerix.app.schedule.model.ScheduleResponse
import ru.obmerix.app.ticket.choose.model.TicketMenu
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot
import ru.obmerix.app.ticket.choose.model.TripRoot
import ru.obmerix.app.ticket.choose.service.ChooseTicketServiceInterface
import ru.obmerix.app.ticket.choose.view.ChooseTicketView
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.isTokenAlive

class ChooseTicketPresenter : BasePresenter<ChooseTicketView, ChooseTicketServiceInterface>() {

    /**
     * Both fields stay -1 until runFetchTrips(date, routeId) stores them for the no-argument
     * overload.
     */
    private var date: Long = -1
    private var routeId = -1
    private val dateApiFormat = "yyyy-MM-dd"

    /**
     * Sends a header only when the view's context reports a live token; a missing view or context
     * also gives null.
     */
    private fun getAuthHeader() = if (view()?.getContext()?.isTokenAlive() == true) view()?.getContext()?.authHeader() else null

    internal fun fetchFreeSeats(menuId: Int, date: String, authHeader: String?, onSuccess: (TripRoot) -> Unit) {
        view()?.showProgress()

        model?.fetchFreeSeats(menuId, date, authHeader, onSuccess) {
            view()?.hideProgress()
            it.printStackTrace()
            // The retry lambda captures the original arguments, so a retry resends the same
            // header.
            view()?.showErrorDialog { fetchFreeSeats(menuId, date, authHeader, onSuccess) }
        }
    }

    internal fun fetchTicketMenu(guId: String, authHeader: String?, onSuccess: (TicketMenuRoot) -> Unit) {
        view()?.showProgress()

        model?.fetchTicketMenu(guId, authHeader, onSuccess) {
            view()?.hideProgress()
            it.printStackTrace()
            view()?.showErrorDialog { fetchTicketMenu(guId, authHeader, onSuccess) }
        }
    }

    internal fun fetchTrips(routeId: Int, date: String, onSuccess: (ScheduleResponse) -> Unit) {
        view()?.showProgress()

        model?.scheduleByRoute(date, routeId, onSuccess) {
            view()?.hideProgress()
            it.printStackTrace()
            view()?.showErrorDialog { fetchTrips(routeId, date, onSuccess) }
        }

    }

    override fun updateView() {
        // Progress is hidden here because the fetch helpers hide it only on error.
        fetchTicketMenu("C2D7A85324F34E3FE0534648100A4692", getAuthHeader()) {
            view()?.hideProgress()
            view()?.showMenu(it)
        }
    }

    // Fetches free seats for each tariff in turn, then refreshes the menu after the last one
    fun runFetchFreeSeats(tariffs: List<TicketMenu>, date: Date, schedId: Int, index: Int) {

        // index must be a valid position in tariffs, so an empty list throws here.
        val tariff = tariffs[index]

        // A tariff without a menuId throws before any request is sent.
        val menuId = tariff.menuId!!
        fetchFreeSeats(menuId, date.time.formatDate(dateApiFormat), getAuthHeader()) { tripRoot ->

            val trip = tripRoot.trip?.filter { it.schedId == schedId }?.firstOrNull()

            // Only the first trip matching schedId counts; if none matches or the list is null,
            // freeSeats becomes null.
            tariff.freeSeats = trip?.seatCount

            // With three tariffs, the requests for indices 0, 1 and 2 run in turn, and only the
            // callback for index 2 hides progress and refreshes the menu.
            if (index == tariffs.size - 1) {
                view()?.hideProgress()
                view()?.updateMenu()
            } else {
                runFetchFreeSeats(tariffs, date, schedId, index + 1)
            }
        }
    }

    fun runFetchTrips(date: Long, routeId: Int) {
        this.date = date
        this.routeId = routeId
        runFetchTrips()
    }

    private fun runFetchTrips() {
        fetchTrips(routeId, date.formatDate(dateApiFormat)) {
            view()?.hideProgress()

            // Trips whose actual flag is false or null are dropped.
            val trips = it.trips
                    .filter { it.actual == true }

            view()?.showTrips(trips)
        }
    }
}

/**
 * Uses the default locale, so month names in the default pattern follow the device language.
 */
fun Long.formatDate(pattern: String = "dd MMMM yyyy"): String {
    try {
        val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        return dateFormat.format(this)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return ""
}

/**
 * Returns local midnight for the given day; month is zero-based as in Calendar, so 0 is January.
 */
fun getDateMillis(year: Int, month: Int, day: Int, pattern: String = "dd MMMM yyyy"): Long {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(year, month, day)
    return calendar.timeInMillis
}
