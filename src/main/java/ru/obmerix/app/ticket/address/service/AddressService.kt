package ru.obmerix.app.ticket.address.service

import m5.a_2

import ru.obmerix.app.ticket.address.model.CountryCodes

class AddressService(
    private val apiService: AddressApiInterface,
    private val compositeDisposable: a_2
) : AddressServiceInterface {

    /**
     * Nothing is returned; the outcome arrives only through onSuccess or onError.
     */
    override fun getPhoneMasks(fileName: String,
                               onSuccess: (CountryCodes) -> Unit,
                               onError: (Throwable) -> Unit) {

        val task = apiService.getPhoneMasks(fileName)
            .l(v5.a_2.b())
            .h(l5.a_2.a())
            .j({ onSuccess(it) }, { onError(it) })
        // The subscription is handed to compositeDisposable; this class keeps no other reference
        // to it.
        compositeDisposable.b(task)
    }
}
