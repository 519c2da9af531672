/*
 * Runs the version check off the main thread through the API interface and sends the outcome to
 * the caller's callbacks on the Android main thread. The owner of the shared CompositeDisposable
 * decides when pending checks are cancelled.
 */
package ru.obmerix.app.main.service

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class MainService(val apiService: MainApiInterface, val compositeDisposable: CompositeDisposable) : MainServiceInterface {
    /**
     * authorization may be null and is passed through as-is; onSuccess receives no value.
     */
    override fun checkVersion(authorization: String?, version: String, onSuccess: Action,
                              onError: Consumer<in Throwable?>) {
        // The result of subscribe is passed to the compositeDisposable handed in through the constructor.
        compositeDisposable.add(apiService.checkVersion(authorization, version)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError)
        )
    }
}
