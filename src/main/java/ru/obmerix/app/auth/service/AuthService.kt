/*
 * Runs each authentication request from apiService in the background and hands the result to
 * caller-supplied callbacks. Every chain subscribes on the IO scheduler and observes on the
 * Android main thread, so work leaves the caller's thread and callbacks come back on the UI
 * thread. No method returns a value; each subscription goes into the shared compositeDisposable,
 * so whoever owns that container cancels pending requests and their callbacks by clearing it. If
 * it is already disposed, add disposes the new subscription at once and no callback fires. The
 * calls keep no state between them and need no particular order.
 */
package ru.obmerix.app.auth.service

import ru.obmerix.app.auth.model.CreateAccountBody
import ru.obmerix.app.auth.model.CreateAccountResponse
import ru.obmerix.app.auth.model.ExtAuthBody
import ru.obmerix.app.auth.model.ExtAuthResponse
import ru.obmerix.app.auth.model.InstaResponse
import ru.obmerix.app.auth.model.LinkExtUserBody
import ru.obmerix.app.auth.model.LinkExtUserResponse
import ru.obmerix.app.auth.model.LoginUserResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Сервис аутентификации
 *
 */
class AuthService(val apiService: AuthApiInterface,
                  val compositeDisposable: CompositeDisposable): AuthServiceInterface {

    /**
     * The auth string goes to apiService unchanged, and onSuccess gets the response at most once.
     */
    override fun loginUser(auth: String, onSuccess: (LoginUserResponse) -> Unit, onError: (Throwable) -> Unit)
    {
        // The handle returned by subscribe is passed to compositeDisposable instead of being kept here, so
        // this class holds no reference of its own to the running call.
        apiService
            .loginUser(auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Because of observeOn, this runs on the main thread, so callers may update views
                // directly.
                onSuccess(it)
            },{
                // Network and parsing failures arrive here; since an error consumer is given,
                // RxJava does not pass them to its global error handler.
                onError(it)
            })
            .let { compositeDisposable.add(it) }
    }

    override fun extAuth(body: ExtAuthBody, onSuccess: (ExtAuthResponse) -> Unit, onError: (Throwable) -> Unit)
    {
        apiService
            .extAuth(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            },{
                onError(it)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * Same scheduling and disposal as loginUser, with only the request body and response type
     * differing.
     */
    override fun createAccount(body: CreateAccountBody, onSuccess: (CreateAccountResponse) -> Unit, onError: (Throwable) -> Unit)
    {
        apiService
            .createAccount(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            },{
                onError(it)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * Both the auth string and the body go to apiService in that order.
     */
    override fun linkExtUser(auth: String, body: LinkExtUserBody, onSuccess: (LinkExtUserResponse) -> Unit, onError: (Throwable) -> Unit)
    {
        apiService
            .linkExtUser(auth,body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            },{
                onError(it)
            })
            .let { compositeDisposable.add(it) }
    }

    /**
     * Unlike the other calls, this is a Completable chain on the same schedulers, and the Action
     * and Consumer callbacks go straight to subscribe without being wrapped.
     */
    override fun initiatePasswordRecovery(email: String, onSuccess: Action, onError: Consumer<in Throwable>) {
        apiService
                .initiatePasswordRecovery(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
                .let { compositeDisposable.add(it) }
    }

    /**
     * All five values are Strings, so a swapped argument still compiles; their order must match
     * apiService.instaAccessToken.
     */
    override fun instaAccessToken(clientId: String,
                                  clientSecret: String,
                                  grantType: String,
                                  redirectUri: String,
                                  code: String,
                                  onSuccess: (InstaResponse) -> Unit,
                                  onError: (Throwable) -> Unit) {
        apiService
                .instaAccessToken(clientId, clientSecret, grantType, redirectUri, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                },{
                    onError(it)
                })
                .let { compositeDisposable.add(it) }
    }

    /**
     * Takes no input and, like initiatePasswordRecovery, passes the Action and Consumer straight
     * to subscribe.
     */
    override fun instaLogOut(onSuccess: Action, onError: Consumer<in Throwable>) {
        apiService.instaLogOut().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
                .let { compositeDisposable.add(it) }
    }
}
