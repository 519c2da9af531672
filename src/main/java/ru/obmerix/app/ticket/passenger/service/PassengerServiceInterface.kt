/*
 * Declares the calls for a user's personal-data templates and for looking up document types. Each
 * call hands its outcome to one of two callbacks instead of returning it. All four template calls
 * require a non-null auth header.
 */
package ru.obmerix.app.ticket.passenger.service

import ru.obmerix.app.ticket.passenger.model.DocumentTypesResponse
import ru.obmerix.app.ticket.passenger.model.EditTemplateBody
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplateBody
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplates
import ru.obmerix.app.ticket.passenger.model.TemplateId

/**
 * Callback wrapper over PassengerApiInterface. Results and failures come through onSuccess and
 * onError instead of return values.
 */
interface PassengerServiceInterface {
    /**
     * The only call here whose authHeader may be null.
     */
    fun documentTypes(
        authHeader: String?,
        onSuccess: (DocumentTypesResponse) -> Unit,
        onError: (Throwable) -> Unit
    )

    fun listPersonalDataTemplates(
        authHeader: String,
        onSuccess: (PersonalDataTemplates) -> Unit,
        onError: (Throwable) -> Unit
    )

    /**
     * On success this hands back a TemplateId. The edit and delete calls report success with no
     * value.
     */
    fun addPersonalDataTemplate(
        authHeader: String,
        body: PersonalDataTemplateBody,
        onSuccess: (TemplateId) -> Unit,
        onError: (Throwable) -> Unit
    )

    fun editPersonalDataTemplate(
        authHeader: String,
        body: EditTemplateBody,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    )

    /**
     * Selects the template by its numeric id rather than by a request body.
     */
    fun deletePersonalDataTemplate(
        authHeader: String,
        templateId: Int,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    )
}
