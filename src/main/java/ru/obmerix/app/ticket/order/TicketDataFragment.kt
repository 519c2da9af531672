package ru.obmerix.app.ticket.order

import android.content.Context
import m5.a_2
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderApiInterface
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderService
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderServiceInterface

/**
 * Creates a new API client and order service on every call. The caller supplies and keeps the a_2
 * instance.
 */
fun Context.getService(compositeDisposable: a_2): CreateOrderServiceInterface {
    val ticketService: CreateOrderApiInterface =
        RetrofitManager.createService(this, CreateOrderApiInterface::class.java)
    return CreateOrderService(ticketService, compositeDisposable)
}
