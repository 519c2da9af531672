/*
 * Retrofit declaration of the account endpoints, each returning an RxJava type. Calls that yield a
 * body return Single, and calls that only succeed or fail return Completable. Every call passes
 * the Authorization header value as given. The new email, the new phone and the codes go in the
 * URL path, which Retrofit percent-encodes by default.
 */
package ru.obmerix.app.account.service;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.obmerix.app.account.model.AccountResponse;
import ru.obmerix.app.account.model.EditAccountBody;
import ru.obmerix.app.main.model.ConfirmationResponse;

public interface AccountApiInterface {
    @GET("account")
    Single<AccountResponse> account(@Header("Authorization") String authorization);

    @POST("requestEmailConfirmation/{newEmail}")
    Single<ConfirmationResponse> requestEmailConfirmation(@Header("Authorization") String authorization, @Path("newEmail") String newEmail);

    @POST("requestPhoneConfirmation/{newMobile}")
    Single<ConfirmationResponse> requestPhoneConfirmation(@Header("Authorization") String authorization, @Path("newMobile") String newMobile);

    @POST("confirmEmail/{code}")
    Completable confirmEmail(@Header("Authorization") String authorization, @Path("code") String code);

    @POST("confirmPhone/{code}")
    Completable confirmPhone(@Header("Authorization") String authorization, @Path("code") String code);

    @POST("editAccount")
    Completable editAccount(@Header("Authorization") String authorization, @Body EditAccountBody body);
}
