package ru.obmerix.app.ticket.choose.service

import m5.a_2
import ru.obmerix.app.schedule.model.ScheduleResponse
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot
import ru.obmerix.app.ticket.choose.model.TripRoot

/**
 * All three calls forward results and errors unchanged to the caller's callbacks. This class keeps
 * no state beyond its two constructor arguments.
 */
class ChooseTicketService(private val apiService: TicketApiInterface, private val compositeDisposable: a_2) :
    ChooseTicketServiceInterface {
    override fun fetchFreeSeats(
        tripId: Int,
        date: String,
        direction: String?,
        onSuccess: (TripRoot) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Each request chain is passed to compositeDisposable.b rather than kept here.
        compositeDisposable.b(
            apiService.freeSeats("C2D7A85324F34E3FE0534648100A4692", tripId, date, direction)
                .l(v5.a_2.b())
                .h(l5.a_2.a())
                .j({
                    onSuccess(it)
                }, { throwable ->
                    onError(throwable)
                })
        )
    }

    override fun fetchTicketMenu(
        guId: String,
        sessionId: String?,
        onSuccess: (TicketMenuRoot) -> Unit,
        onError: (Throwable) -> Unit
    ){
        compositeDisposable.b(
            apiService.menu(guId, sessionId)
                .l(v5.a_2.b())
                .h(l5.a_2.a())
                .j({
                    onSuccess(it)
                }, { throwable ->
                    onError(throwable)
                })
        )
    }

    override fun scheduleByRoute(
        date: String,
        routeId: Int,
        onSuccess: (ScheduleResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        compositeDisposable.b(
            apiService.scheduleByRoute(date, routeId)
                .l(v5.a_2.b())
                .h(l5.a_2.a())
                .j({
                    onSuccess(it)
                }, { throwable ->
                    onError(throwable)
                })
        )
    }
}
