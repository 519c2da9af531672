package ru.obmerix.app.account.service

import m5.a_2
import o5.f_2
import ru.obmerix.app.account.model.AccountResponse
import ru.obmerix.app.account.model.EditAccountBody
import ru.obmerix.app.main.model.ConfirmationResponse

/**
 * Results reach callers only through the onSuccess and onError callbacks. compositeDisposable is
 * supplied by the constructor's caller.
 */
class AccountService(
        val apiService: AccountApiInterface,
        val compositeDisposable: a_2
) : AccountServiceInterface{

    override fun fetchAccount(auth: String, onSuccess: (AccountResponse) -> Unit, onError: (Throwable) -> Unit) {

        apiService.account(auth)
                .l(v5.a_2.b())
                .h(l5.a_2.a())
                .j(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
                .let {
                    // Every method ends this way, so all requests made here go to the same
                    // compositeDisposable.
                    compositeDisposable.b(it)
                }
    }

    override fun requestEmailConfirmation(auth: String, newEmail: String, onSuccess: (ConfirmationResponse) -> Unit, onError: (Throwable) -> Unit) {
        apiService.requestEmailConfirmation(auth, newEmail)
                .l(v5.a_2.b())
                .h(l5.a_2.a())
                .j(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
                .let {
                    compositeDisposable.b(it)
                }
    }

    /**
     * Unlike fetchAccount, this chain calls h, d and f, and passes onSuccess and onError to f
     * directly instead of wrapping them.
     */
    override fun confirmEmail(auth: String, code: String, onSuccess: o5.a_2, onError: f_2<in Throwable>) {
        apiService.confirmEmail(auth, code)
                .h(v5.a_2.b())
                .d(l5.a_2.a())
                .f(onSuccess, onError)
                .let {
                    compositeDisposable.b(it)
                }
    }

    override fun requestPhoneConfirmation(auth: String, newMobile: String, onSuccess: (ConfirmationResponse) -> Unit, onError: (Throwable) -> Unit) {
        apiService.requestPhoneConfirmation(auth, newMobile)
                .l(v5.a_2.b())
                .h(l5.a_2.a())
                .j(
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                )
                .let {
                    compositeDisposable.b(it)
                }
    }

    override fun confirmPhone(auth: String, code: String, onSuccess: o5.a_2, onError: f_2<in Throwable>) {
        apiService.confirmPhone(auth, code)
                .h(v5.a_2.b())
                .d(l5.a_2.a())
                .f(onSuccess, onError)
                .let {
                    compositeDisposable.b(it)
                }
    }

    /**
     * body is forwarded as the caller built it, so fields left null go along unchanged.
     */
    override fun editAccount(auth: String, body: EditAccountBody, onSuccess: o5.a_2, onError: f_2<in Throwable>) {
        apiService.editAccount(auth, body)
                .h(v5.a_2.b())
                .d(l5.a_2.a())
                .f(onSuccess, onError)
                .let {
                    compositeDisposable.b(it)
                }
    }
}
