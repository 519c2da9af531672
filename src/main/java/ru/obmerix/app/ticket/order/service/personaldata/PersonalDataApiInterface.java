/*
 * Declares Retrofit endpoints for personal-data templates and document types. Each method returns
 * an RxJava Single that emits one parsed response or an error. The token is sent as-is in the
 * Authorization header, and the paths resolve against the client's base URL.
 */
package ru.obmerix.app.ticket.order.service.personaldata;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.obmerix.app.auth.model.ExtAuthBody;
import ru.obmerix.app.auth.model.ExtAuthResponse;
import ru.obmerix.app.auth.model.ListPDTResponse;
import ru.obmerix.app.ticket.order.model.AddPDTBody;
import ru.obmerix.app.ticket.order.model.AddPDTResponse;
import ru.obmerix.app.ticket.order.model.EditPDTBody;

public interface PersonalDataApiInterface {
    /**
     * Document types are fetched with a POST that carries an ExtAuthBody, not a GET.
     */
    @POST("listPersonalInfoDocumentTypes")
    Single<ExtAuthResponse> listPersonalInfoDocumentTypes(@Header("Authorization") String token, @Body ExtAuthBody body);

    @GET("personalDataTemplates")
    Single<ListPDTResponse> listPersonalDataTemplates(@Header("Authorization") String token);

    @POST("addPersonalDataTemplate")
    Single<AddPDTResponse> addPersonalDataTemplate(@Header("Authorization") String token, @Body AddPDTBody addPDTBody);

    @POST("editPersonalDataTemplate")
    Single<Object> editPersonalDataTemplate(@Header("Authorization") String token, @Body EditPDTBody editPDTBody);

    @DELETE("deletePersonalDataTemplate/{templateId}")
    Single<Object> deletePersonalDataTemplate(@Header("Authorization") String token, @Path("templateId") String templateId);

    @POST("setDefaultPersonalDataTemplate/{templateId}")
    Single<ExtAuthResponse> setDefaultPersonalDataTemplate(@Header("Authorization") String token, @Path("templateId") String templateId);
}
