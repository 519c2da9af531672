package ru.obmerix.app.detail

import android.content.Context
import m5.a_2
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.detail.service.TicketDetailApiInterface
import ru.obmerix.app.detail.service.TicketDetailService
import ru.obmerix.app.detail.service.TicketDetailServiceInterface

/**
 * Each call builds a new API proxy and service, handing the given disposable container to the
 * service.
 */
fun Context.getService(compositeDisposable: a_2): TicketDetailServiceInterface {
    val api = RetrofitManager.createService(this, TicketDetailApiInterface::class.java)
    return TicketDetailService(api, compositeDisposable)
}
