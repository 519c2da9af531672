package ru.obmerix.app.detail

import android.content.Context
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.detail.service.TicketDetailApiInterface
import ru.obmerix.app.detail.service.TicketDetailService
import ru.obmerix.app.detail.service.TicketDetailServiceInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Each call builds a new API proxy and service, handing the given disposable container to the
 * service.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): TicketDetailServiceInterface {
    val api = RetrofitManager.createService(this, TicketDetailApiInterface::class.java)
    return TicketDetailService(api, compositeDisposable)
}
