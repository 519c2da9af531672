/*
 * Adapts PassengerApiInterface's RxJava calls to the callback style of PassengerServiceInterface.
 * All five methods use the same chain: call the API, subscribe on IO, observe on main, forward
 * success or error to the handlers, and add the Disposable to the composite. Each call subscribes
 * on its own, so concurrent requests finish independently. If the CompositeDisposable is already
 * disposed, adding to it disposes the new subscription at once. A call made then gets no callback.
 */
package ru.obmerix.app.ticket.passenger.service

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.obmerix.app.ticket.passenger.model.DocumentTypesResponse
import ru.obmerix.app.ticket.passenger.model.EditTemplateBody
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplateBody
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplates
import ru.obmerix.app.ticket.passenger.model.TemplateId

/**
 * Every request runs on the IO scheduler and calls back on the main thread. Each subscription
 * joins the shared CompositeDisposable, so clearing it cancels outstanding requests.
 */
class PassengerService(
    private val apiService: PassengerApiInterface,
    private val compositeDisposable: CompositeDisposable
) : PassengerServiceInterface {

    /**
     * Only this method accepts a null authHeader.
     */
    override fun documentTypes(
        authHeader: String?,
        onSuccess: (DocumentTypesResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // subscribeOn moves the HTTP call off the main thread, and observeOn delivers both
        // callbacks back on it, so handlers may touch views. Passing both lambdas sends a failure
        // to onError and not to RxJava's global error handler.
        apiService
            .documentTypes(authHeader)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
            .also { compositeDisposable.add(it) }
    }

    override fun listPersonalDataTemplates(
        authHeader: String,
        onSuccess: (PersonalDataTemplates) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        apiService
            .personalDataTemplates(authHeader)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
            .also { compositeDisposable.add(it) }
    }

    override fun addPersonalDataTemplate(
        authHeader: String,
        body: PersonalDataTemplateBody,
        onSuccess: (TemplateId) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        apiService
            .addPersonalDataTemplate(authHeader, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
            .also { compositeDisposable.add(it) }
    }

    override fun editPersonalDataTemplate(
        authHeader: String,
        body: EditTemplateBody,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A Completable ends without a value, so onSuccess here takes no argument.
        apiService
            .editPersonalDataTemplate(authHeader, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess() }, { onError(it) })
            .also { compositeDisposable.add(it) }
    }

    override fun deletePersonalDataTemplate(
        authHeader: String,
        templateId: Int,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        apiService
            .deletePersonalDataTemplate(authHeader, templateId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess() }, { onError(it) })
            .also { compositeDisposable.add(it) }
    }
}
