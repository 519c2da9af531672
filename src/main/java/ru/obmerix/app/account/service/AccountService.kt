/*
 * Runs each account request from AccountApiInterface on the RxJava io scheduler and delivers its
 * outcome on the Android main thread. Every method builds the same chain: call the API, set both
 * schedulers, subscribe with the caller's callbacks, then add the Disposable to the shared
 * compositeDisposable. Disposing or clearing that container cancels any request still pending.
 * Value-returning calls take Kotlin lambdas, while confirmEmail, confirmPhone and editAccount take
 * RxJava Action and Consumer.
 */
package ru.obmerix.app.account.service

import ru.obmerix.app.account.model.AccountResponse
import ru.obmerix.app.account.model.EditAccountBody
import ru.obmerix.app.main.model.ConfirmationResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Both dependencies come from the caller, and nothing here ever disposes compositeDisposable, so
 * its owner controls cancellation.
 */
class AccountService(
        val apiService: AccountApiInterface,
        val compositeDisposable: CompositeDisposable
) : AccountServiceInterface{

    override fun fetchAccount(auth: String, onSuccess: (AccountResponse) -> Unit, onError: (Throwable) -> Unit) {

        // subscribeOn moves the network call to the io pool, and observeOn makes both onSuccess
        // and onError run on the main thread, where UI code may be called.
        apiService.account(auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
                .let {
                    // Without this add, the subscription would not be cancelled when the owner
                    // disposes the container, and a late callback could still fire.
                    compositeDisposable.add(it)
                }
    }

    override fun requestEmailConfirmation(auth: String, newEmail: String, onSuccess: (ConfirmationResponse) -> Unit, onError: (Throwable) -> Unit) {
        // newEmail is sent as given; the ConfirmationResponse goes to onSuccess, and any error
        // signalled by the chain goes to onError.
        apiService.requestEmailConfirmation(auth, newEmail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
                .let {
                    compositeDisposable.add(it)
                }
    }

    /**
     * Unlike fetchAccount, this is a Completable chain, and it passes onSuccess and onError to
     * subscribe directly instead of wrapping them.
     */
    override fun confirmEmail(auth: String, code: String, onSuccess: Action, onError: Consumer<in Throwable>) {
        apiService.confirmEmail(auth, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
                .let {
                    compositeDisposable.add(it)
                }
    }

    override fun requestPhoneConfirmation(auth: String, newMobile: String, onSuccess: (ConfirmationResponse) -> Unit, onError: (Throwable) -> Unit) {
        // Same chain as requestEmailConfirmation, with newMobile sent instead of an email.
        apiService.requestPhoneConfirmation(auth, newMobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
                .let {
                    compositeDisposable.add(it)
                }
    }

    override fun confirmPhone(auth: String, code: String, onSuccess: Action, onError: Consumer<in Throwable>) {
        // onSuccess receives no data here; only completion or an error is reported.
        apiService.confirmPhone(auth, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
                .let {
                    compositeDisposable.add(it)
                }
    }

    override fun editAccount(auth: String, body: EditAccountBody, onSuccess: Action, onError: Consumer<in Throwable>) {
        // The body is passed to the API unchanged, and failures reach onError on the main thread.
        apiService.editAccount(auth, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
                .let {
                    compositeDisposable.add(it)
                }
    }
}
