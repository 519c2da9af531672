/*
 * Sends order requests through the API interface on the IO scheduler and delivers their results to
 * callbacks on the Android main thread. createOrder chains two requests, building the second from
 * the first response, and reports both responses together. getFiscalParams sends one request. Each
 * subscription is kept only in the given CompositeDisposable, so disposing that container cancels
 * the pending work and its callbacks.
 */
package ru.obmerix.app.ticket.order.service.createorder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.obmerix.app.ticket.order.model.CreateOrderBody
import ru.obmerix.app.ticket.order.model.CreateOrderResponse
import ru.obmerix.app.ticket.order.model.FiscalParamsResponse
import ru.obmerix.app.ticket.order.model.ReserveOrderResponse

class CreateOrderService(
    private val apiService: CreateOrderApiInterface,
    private val compositeDisposable: CompositeDisposable
) : CreateOrderServiceInterface {

    override fun createOrder(
        auth: String,
        body: CreateOrderBody,
        onSuccess: (data: Pair<CreateOrderResponse, ReserveOrderResponse>) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        // reserveOrder is requested only after createOrder emits; an error from either request
        // skips onSuccess and goes to onError.
        apiService
            .createOrder(auth, body)
            .flatMap { createOrderResponse ->
                apiService
                    .reserveOrder(
                        auth,
                        createOrderResponse.orderId ?: 0,
                        createOrderResponse.token ?: ""
                    )
                    .map {
                        // Pairs the reserve result with the create response, create first, so
                        // onSuccess gets both at once.
                        Pair(createOrderResponse, it)
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })
            .also {
                // The method returns Unit, so this container is the only place the subscription is
                // kept.
                compositeDisposable.add(it)
            }

    }
    override fun getFiscalParams (
        auth: String,
        orderId: Int,
        token: String,
        onSuccess: (data: FiscalParamsResponse) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        apiService
            .getFiscalParams(auth, orderId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                compositeDisposable.add(it)
            }
    }
}
