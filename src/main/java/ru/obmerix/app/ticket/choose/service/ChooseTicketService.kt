/*
 * Wraps three ticket API calls so that each one runs on the RxJava io scheduler and reports its
 * result or error to the caller's callbacks on the Android main thread. Every subscription goes
 * into the CompositeDisposable passed to the constructor, so clearing or disposing that container
 * cancels pending requests and drops their callbacks. No state is kept between calls, and results
 * reach the caller only through onSuccess and onError.
 */
package ru.obmerix.app.ticket.choose.service

import ru.obmerix.app.schedule.model.ScheduleResponse
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot
import ru.obmerix.app.ticket.choose.model.TripRoot
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ChooseTicketService(private val apiService: TicketApiInterface, private val compositeDisposable: CompositeDisposable) :
    ChooseTicketServiceInterface {
    /**
     * Requests free seats for a menu id on a date. A fixed string literal is sent as the first
     * argument, and the nullable authorization is forwarded unchanged.
     */
    override fun fetchFreeSeats(
        menuId: Int,
        date: String,
        authorization: String?,
        onSuccess: (TripRoot) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Each request chain is passed to compositeDisposable.add rather than kept here.
        compositeDisposable.add(
            apiService.freeSeats("C2D7A85324F34E3FE0534648100A4692", menuId, date, authorization)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                }, { throwable ->
                    onError(throwable)
                })
        )
    }

    /**
     * Loads the ticket menu for guId. The nullable authorization is passed through as it is.
     */
    override fun fetchTicketMenu(
        guId: String,
        authorization: String?,
        onSuccess: (TicketMenuRoot) -> Unit,
        onError: (Throwable) -> Unit
    ){
        compositeDisposable.add(
            apiService.menu(guId, authorization)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                }, { throwable ->
                    onError(throwable)
                })
        )
    }

    /**
     * Unlike the other two calls, this request sends no authorization value, only the date and the
     * route id.
     */
    override fun scheduleByRoute(
        date: String,
        routeId: Int,
        onSuccess: (ScheduleResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        compositeDisposable.add(
            apiService.scheduleByRoute(date, routeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                }, { throwable ->
                    onError(throwable)
                })
        )
    }
}
