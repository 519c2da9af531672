/*
 * Wraps each personal data request in the same pattern: one call on the API interface, run on the
 * IO scheduler, with its result or error delivered on the Android main thread through the given
 * callbacks. The methods share no state besides the CompositeDisposable, which receives every
 * subscription, and none of them needs another to be called first. Disposing that container
 * cancels all of their pending requests. Every method returns Unit, so results reach callers only
 * through onSuccess or onError.
 */
package ru.obmerix.app.ticket.order.service.personaldata

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.obmerix.app.auth.model.ExtAuthBody
import ru.obmerix.app.auth.model.ExtAuthResponse
import ru.obmerix.app.auth.model.ListPDTResponse
import ru.obmerix.app.ticket.order.model.AddPDTBody
import ru.obmerix.app.ticket.order.model.AddPDTResponse
import ru.obmerix.app.ticket.order.model.EditPDTBody

/**
 * Both collaborators come from the caller; this class only adds to the container and never clears
 * or disposes it.
 */
class PersonalDataService(
    private val apiService: PersonalDataApiInterface,
    private val compositeDisposable: CompositeDisposable
) : PersonalDataServiceInterface {

    override fun addPersonalDataTemplate(
        auth: String,
        body: AddPDTBody,
        onSuccess: (data: AddPDTResponse) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        // subscribeOn affects the whole upstream, so the request itself runs on the IO scheduler
        // even though it is called before this line.
        apiService
            .addPersonalDataTemplate(auth, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                compositeDisposable.add(it)
            }
    }

    /**
     * The success payload is typed Any, so callers get whatever the API call emits, with no model
     * type.
     */
    override fun deletePersonalDataTemplate(
        auth: String,
        templateId: String,
        onSuccess: (data: Any) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        apiService
            .deletePersonalDataTemplate(auth, templateId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                compositeDisposable.add(it)
            }
    }

    /**
     * As with deletion, the success value is typed Any.
     */
    override fun editPersonalDataTemplate(
        auth: String,
        body: EditPDTBody,
        onSuccess: (data: Any) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        apiService
            .editPersonalDataTemplate(auth, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                compositeDisposable.add(it)
            }
    }

    /**
     * Takes only the auth value, and the result arrives as a ListPDTResponse on the main thread.
     */
    override fun listPersonalDataTemplates(
        auth: String,
        onSuccess: (data: ListPDTResponse) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        apiService
            .listPersonalDataTemplates(auth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                compositeDisposable.add(it)
            }
    }

    /**
     * Sends an ExtAuthBody and reports an ExtAuthResponse, both from the auth model package.
     */
    override fun listPersonalInfoDocumentTypes(
        auth: String,
        body: ExtAuthBody,
        onSuccess: (data: ExtAuthResponse) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        apiService
            .listPersonalInfoDocumentTypes(auth, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                compositeDisposable.add(it)
            }
    }

    /**
     * Selects the template by its string id and, like the document types call, reports an
     * ExtAuthResponse.
     */
    override fun setDefaultPersonalDataTemplate(
        auth: String,
        templateId: String,
        onSuccess: (data: ExtAuthResponse) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        apiService
            .setDefaultPersonalDataTemplate(auth, templateId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess(it)
                },
                {
                    onError(it)
                }
            ).also {
                // Because the method returns Unit, this container is the only place the
                // subscription is kept.
                compositeDisposable.add(it)
            }
    }
}
