/*
 * Fetches the phone-mask country list through the API interface. The request runs on the IO
 * scheduler, and the result or error is delivered to the matching callback on the Android main
 * thread.
 */
package ru.obmerix.app.ticket.address.service

import ru.obmerix.app.ticket.address.model.CountryCodes
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class AddressService(
    private val apiService: AddressApiInterface,
    private val compositeDisposable: CompositeDisposable
) : AddressServiceInterface {

    override fun getPhoneMasks(fileName: String,
                               onSuccess: (CountryCodes) -> Unit,
                               onError: (Throwable) -> Unit) {

        val task = apiService.getPhoneMasks(fileName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
        // Adding the subscription to the shared CompositeDisposable lets its owner cancel the
        // request when it disposes.
        compositeDisposable.add(task)
    }
}
