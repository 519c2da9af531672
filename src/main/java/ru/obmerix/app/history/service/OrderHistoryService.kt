/*
 * Wraps order-history API calls in RxJava chains that run on the IO scheduler and deliver results
 * on the Android main thread. Each subscription goes into the shared CompositeDisposable, so
 * clearing it cancels them together. orderHistory repeats the history request on a timer, and
 * orderTickets makes a single request.
 */
package ru.obmerix.app.history.service

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.obmerix.app.history.model.OrderHistoryResponse
import ru.obmerix.app.history.model.OrderTicketsResponse

class OrderHistoryService(private val apiService: OrderHistoryApiInterface,
                          private val compositeDisposable: CompositeDisposable) : OrderHistoryServiceInterface {

    /**
     * The first request is sent only after the first 5-second tick, so results never arrive
     * immediately. With 20 ticks, polling lasts about 100 seconds at most.
     */
    override fun orderHistory(auth: String, active: Boolean, orderId: Int, onSuccess: (response: OrderHistoryResponse) -> Unit, onError: (error: Throwable) -> Unit) {
        // Poll every 5 seconds, at most 20 times, until the first order is no longer in progress
        compositeDisposable.add(Observable.interval(5, TimeUnit.SECONDS)
                .take(20)
            .flatMapSingle {
                apiService.orderHistory(auth, active, orderId)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil {
                it.orders.let {
                    if (it.isNullOrEmpty())
                        return@let true
                    else {
                        it[0].status.let {
                            return@let it != "INPROGRESS"
                        }
                    }
                }
            }
            .subscribe(onSuccess, onError)
        )
    }

    override fun orderTickets(auth: String, orderId: Int,
                              onSuccess: (response: OrderTicketsResponse) -> Unit, onError: (error: Throwable) -> Unit) {
        // There is one request with no polling, and any failure goes straight to onError.
        compositeDisposable.add(apiService.orderTickets(auth, orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError))
    }
}
