/*
 * Retrofit endpoints for schedule data. None of them sends an authorization header, and each
 * returns a Single with one parsed response or an error.
 */
package ru.obmerix.app.schedule.service;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.obmerix.app.schedule.model.RoutesResponse;
import ru.obmerix.app.schedule.model.ScheduleAlerts;
import ru.obmerix.app.schedule.model.ScheduleResponse;

public interface ScheduleApiInterface {
    /**
     * An absolute URL here makes Retrofit ignore the base URL, for this request only.
     */
    @GET("https://api.transit.example/mobi-app/{fileName}")
    Single<ScheduleAlerts> getScheduleAlerts(@Path("fileName") String fileName);

    @GET("routes")
    Single<RoutesResponse> routes();

    /**
     * The date string goes into the path as given, so the caller must supply it in the format the
     * endpoint expects.
     */
    @GET("scheduleByRoute/{date}/{routeId}")
    Single<ScheduleResponse> scheduleByRoute(@Path("date") String date, @Path("routeId") int routeId);
}
