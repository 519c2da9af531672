/*
 * Posts the app version with an authorization header. The Completable carries no response body,
 * only completion or an error.
 */
package ru.obmerix.app.main.service;

import io.reactivex.Completable;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MainApiInterface {
    @POST("checkVersion/{version}")
    Completable checkVersion(@Header("Authorization") String authorization, @Path("version") String version);
}
