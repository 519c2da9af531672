package ru.obmerix.app.ticket.payment.view

import android.content.Context

import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderApiInterface
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderService
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderServiceInterface
import ru.obmerix.app.ticket.payment.presenter.PaymentPresenter
import ru.obmerix.app.ticket.payment.service.PaymentApiInterface
import ru.obmerix.app.ticket.payment.service.PaymentService
import io.reactivex.disposables.CompositeDisposable

private const val EXTRA_PAYMENT_ID = "payment_id"
private const val EXTRA_PAYMENT_CARD_ID = "payment_card_id"
private const val REQUEST_CODE_PAY = 1000

private const val STATE_START = 0
private const val STATE_CANCEL = 1
private const val STATE_SUCCESS = 2
private const val STATE_ERROR = 3

/**
 * Builds a presenter backed by a new PaymentService whose requests share the given
 * compositeDisposable.
 */
fun Context.getPresenter(
    compositeDisposable: CompositeDisposable
): PaymentPresenter {
    val paymentApi = RetrofitManager.createService(this, PaymentApiInterface::class.java)
    val model = PaymentService(paymentApi, compositeDisposable)
    val presenter = PaymentPresenter()
    presenter.model = model
    return presenter
}

/**
 * Each call creates a new API service. The order service shares the given compositeDisposable.
 */
fun Context.getService(
    compositeDisposable: CompositeDisposable
): CreateOrderServiceInterface {
    val createOrderApi = RetrofitManager.createService(this, CreateOrderApiInterface::class.java)
    return CreateOrderService(createOrderApi, compositeDisposable)
}
