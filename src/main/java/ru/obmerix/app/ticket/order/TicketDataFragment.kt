package ru.obmerix.app.ticket.order

import android.content.Context
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderApiInterface
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderService
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderServiceInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Creates a new API client and order service on every call. The caller supplies and keeps the CompositeDisposable
 * instance.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): CreateOrderServiceInterface {
    val ticketService: CreateOrderApiInterface =
        RetrofitManager.createService(this, CreateOrderApiInterface::class.java)
    return CreateOrderService(ticketService, compositeDisposable)
}
