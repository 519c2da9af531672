/*
 * Wraps each payment API call in an RxJava chain that is subscribed on the io scheduler and
 * delivers its result or error to callbacks on the Android main thread. Every subscription goes
 * into the CompositeDisposable passed in, so whoever owns that container cancels all pending calls
 * by clearing or disposing it. processTransaction chains authentication and transaction creation,
 * copying the returned CSRF token into the transaction body. getTxnStatus polls the status
 * endpoint on a timer until a non-INPROGRESS status arrives or the attempts run out.
 */
package ru.obmerix.app.ticket.payment.service

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import ru.obmerix.app.ticket.payment.model.AuthRequestBody
import ru.obmerix.app.ticket.payment.model.CreateTransactionResponse
import ru.obmerix.app.ticket.payment.model.CreateTxnRequestBody
import ru.obmerix.app.ticket.payment.model.CsrfToken
import ru.obmerix.app.ticket.payment.model.GetTxnStatusRequestBody
import ru.obmerix.app.ticket.payment.model.GetTxnStatusResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class PaymentService(
    private val apiService: PaymentApiInterface,
    private val compositeDisposable: CompositeDisposable
) : PaymentServiceInterface {

    override fun authenticate(
        auth: String,
        body: AuthRequestBody,
        onSuccess: (CsrfToken) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val disposable = apiService
            .authenticate(auth, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })

        // Once the shared container is disposed, this request is cancelled and neither callback
        // runs.
        compositeDisposable.add(disposable)
    }

    override fun createTransaction(
        auth: String,
        body: CreateTxnRequestBody,
        onSuccess: (CreateTransactionResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val disposable = apiService
            .createTransaction(auth, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })

        compositeDisposable.add(disposable)
    }

    override fun getConfig(
        onSuccess: (Map<String, String>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val disposable = apiService
            .getConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })

        compositeDisposable.add(disposable)
    }

    override fun getTxnStatus(
        auth: String,
        body: GetTxnStatusRequestBody,
        onSuccess: (GetTxnStatusResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The first tick comes after 5 seconds, then one every 5 seconds, and each tick sends one
        // status request, so take(20) allows at most 20 requests over about 100 seconds.
        val disposable = Observable.interval(5, TimeUnit.SECONDS)
            .take(20) //total time out 100 seconds
            .flatMapSingle {
                apiService.getTxnStatus(auth, body)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil { it.status != "INPROGRESS" }
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })

        compositeDisposable.add(disposable)
    }

    override fun processTransaction(
        auth: String,
        authBody: AuthRequestBody,
        txnBody: CreateTxnRequestBody,
        onSuccess: (Pair<CsrfToken, CreateTransactionResponse>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Authentication runs first, and the transaction is created only after its token arrives,
        // so a failed authentication goes to onError and no transaction request is sent.
        val disposable = apiService
            .authenticate(auth, authBody)
            .flatMap { token ->
                txnBody.csrfToken = token.csrfToken
                // Just above, the caller's txnBody is changed in place: its csrfToken is
                // overwritten with the fresh token before the body is sent.
                apiService
                    .createTransaction(auth, txnBody)
                    .map {
                        // Pairs the token with the transaction response, so onSuccess receives
                        // both.
                        Pair(token, it)
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                onError(it)
            })

        compositeDisposable.add(disposable)
    }
}
