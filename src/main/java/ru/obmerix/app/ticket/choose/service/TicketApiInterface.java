/*
 * Retrofit endpoints used when choosing a ticket. freeSeats and menu send an authorization header,
 * but scheduleByRoute does not.
 */
package ru.obmerix.app.ticket.choose.service;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

import ru.obmerix.app.schedule.model.ScheduleResponse;
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot;
import ru.obmerix.app.ticket.choose.model.TripRoot;

public interface TicketApiInterface {
    /**
     * Retrofit fills path parameters by name, not by position, so the header coming last changes
     * nothing. For example, guId a, menuId 3 and date d give freeSeats/a/3/d.
     */
    @GET("freeSeats/{guId}/{menuId}/{date}")
    Single<TripRoot> freeSeats(@Path("guId") String guId, @Path("menuId") int menuId, @Path("date") String date, @Header("Authorization") String authorization);

    @GET("menu/{guId}")
    Single<TicketMenuRoot> menu(@Path("guId") String guId, @Header("Authorization") String authorization);

    @GET("scheduleByRoute/{date}/{routeId}")
    Single<ScheduleResponse> scheduleByRoute(@Path("date") String date, @Path("routeId") int routeId);
}
