/*
 * Callback form of the personal-data template operations, with one method per endpoint in
 * PersonalDataApiInterface and the same argument models. Each method takes an onSuccess function
 * for the result and an onError function for any Throwable. Both callbacks return Unit, so Kotlin
 * lambdas can be passed directly.
 */
package ru.obmerix.app.ticket.order.service.personaldata;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.auth.model.ExtAuthBody;
import ru.obmerix.app.auth.model.ExtAuthResponse;
import ru.obmerix.app.auth.model.ListPDTResponse;
import ru.obmerix.app.ticket.order.model.AddPDTBody;
import ru.obmerix.app.ticket.order.model.AddPDTResponse;
import ru.obmerix.app.ticket.order.model.EditPDTBody;

public interface PersonalDataServiceInterface {
    void listPersonalInfoDocumentTypes(String token, ExtAuthBody body, Function1<? super ExtAuthResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void listPersonalDataTemplates(String token, Function1<? super ListPDTResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void addPersonalDataTemplate(String token, AddPDTBody addPDTBody, Function1<? super AddPDTResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    /**
     * Edit and delete hand onSuccess an untyped Object, matching the Single<Object> endpoints.
     */
    void editPersonalDataTemplate(String token, EditPDTBody editPDTBody, Function1<Object, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void deletePersonalDataTemplate(String token, String templateId, Function1<Object, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    /**
     * The default-template result arrives as ExtAuthResponse, as with the document-type listing.
     */
    void setDefaultPersonalDataTemplate(String token, String templateId, Function1<? super ExtAuthResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
