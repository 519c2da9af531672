package ru.obmerix.app.ticket.choose.view

import android.content.Context
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.choose.presenter.ChooseTicketPresenter
import ru.obmerix.app.ticket.choose.service.ChooseTicketService
import ru.obmerix.app.ticket.choose.service.TicketApiInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Builds a new API client, service and presenter on every call. The caller supplies the CompositeDisposable
 * instance and keeps its own reference to it.
 */
fun Context.getPresenter(compositeDisposable: CompositeDisposable): ChooseTicketPresenter {
    val ticketService: TicketApiInterface =
        RetrofitManager.createService(this, TicketApiInterface::class.java)
    val presenter = ChooseTicketPresenter()
    presenter.setModel(ChooseTicketService(ticketService, compositeDisposable))
    return presenter
}
