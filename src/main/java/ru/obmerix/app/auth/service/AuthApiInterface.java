/*
 * Retrofit declaration of the sign-in endpoints. Only loginUser and linkExtUser send an
 * Authorization header; the other calls send none. Single calls return a parsed body, and
 * Completable calls report only success or failure.
 */
package ru.obmerix.app.auth.service;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.obmerix.app.auth.model.CreateAccountBody;
import ru.obmerix.app.auth.model.CreateAccountResponse;
import ru.obmerix.app.auth.model.ExtAuthBody;
import ru.obmerix.app.auth.model.ExtAuthResponse;
import ru.obmerix.app.auth.model.InstaResponse;
import ru.obmerix.app.auth.model.LinkExtUserBody;
import ru.obmerix.app.auth.model.LinkExtUserResponse;
import ru.obmerix.app.auth.model.LoginUserResponse;

public interface AuthApiInterface {
    @POST("loginUser")
    Single<LoginUserResponse> loginUser(@Header("Authorization") String authorization);

    @POST("extAuth")
    Single<ExtAuthResponse> extAuth(@Body ExtAuthBody body);

    @POST("createAccount")
    Single<CreateAccountResponse> createAccount(@Body CreateAccountBody body);

    @POST("linkExtUser")
    Single<LinkExtUserResponse> linkExtUser(@Header("Authorization") String authorization, @Body LinkExtUserBody body);

    /**
     * The email is a path segment, so Retrofit percent-encodes it, and characters such as '/' do
     * not split the path.
     */
    @POST("initiatePasswordRecovery/{email}")
    Completable initiatePasswordRecovery(@Path("email") String email);

    /**
     * FormUrlEncoded sends the five fields as an application/x-www-form-urlencoded body, the form
     * that an OAuth code-for-token exchange uses.
     */
    @FormUrlEncoded
    @POST("instaAccessToken")
    Single<InstaResponse> instaAccessToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                           @Field("grant_type") String grantType, @Field("redirect_uri") String redirectUri,
                                           @Field("code") String code);

    @POST("instaLogOut")
    Completable instaLogOut();
}
