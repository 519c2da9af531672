@file:JvmName("AddressFragmentKt")

package ru.obmerix.app.ticket.address

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.address.service.AddressApiInterface
import ru.obmerix.app.ticket.address.service.AddressService
import ru.obmerix.app.ticket.address.service.AddressServiceInterface

/**
 * Builds a new service on every call, passing the caller's disposable; the result is never null.
 */
fun Context.getAddressService(compositeDisposable: CompositeDisposable): AddressServiceInterface = AddressService(RetrofitManager.createService(this, AddressApiInterface::class.java), compositeDisposable)
