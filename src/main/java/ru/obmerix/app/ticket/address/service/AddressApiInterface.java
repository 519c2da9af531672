/*
 * Fetches a phone mask file by its name and parses it into country codes.
 */
package ru.obmerix.app.ticket.address.service;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.obmerix.app.ticket.address.model.CountryCodes;

public interface AddressApiInterface {
    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * in the base URL.
     */
    @GET("/mobi-app/sms/{fileName}")
    Single<CountryCodes> getPhoneMasks(@Path("fileName") String fileName);
}
