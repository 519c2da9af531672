/*
 * Declares Retrofit endpoints for document types and personal-data templates, using passenger
 * models. Lookups and creation return a Single with the parsed body. Edit and delete return a
 * Completable that reports only completion or failure. The token goes verbatim into the
 * Authorization header.
 */
package ru.obmerix.app.ticket.passenger.service;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.obmerix.app.auth.model.LoginUserResponse;
import ru.obmerix.app.ticket.passenger.model.DocumentTypesResponse;
import ru.obmerix.app.ticket.passenger.model.EditTemplateBody;
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplateBody;
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplates;
import ru.obmerix.app.ticket.passenger.model.TemplateId;

public interface PassengerApiInterface {

    @GET("documentTypes")
    Single<DocumentTypesResponse> documentTypes(@Header("Authorization") String authorization);

    @GET("personalDataTemplates")
    Single<PersonalDataTemplates> personalDataTemplates(@Header("Authorization") String token);

    @POST("addPersonalDataTemplate")
    Single<TemplateId> addPersonalDataTemplate(@Header("Authorization") String token, @Body PersonalDataTemplateBody body);

    @POST("editPersonalDataTemplate")
    Completable editPersonalDataTemplate(@Header("Authorization") String token, @Body EditTemplateBody body);

    @DELETE("deletePersonalDataTemplate/{templateId}")
    Completable deletePersonalDataTemplate(@Header("Authorization") String token, @Path("templateId") int templateId);

    @POST("setDefaultPersonalDataTemplate/{templateId}")
    Single<LoginUserResponse> setDefaultPersonalDataTemplate(@Header("Authorization") String token, @Path("templateId") int templateId);

}
