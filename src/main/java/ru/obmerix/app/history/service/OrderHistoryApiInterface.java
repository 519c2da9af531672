/*
 * Declares the Retrofit endpoints for an order's history and its tickets. Each call sends the
 * caller's authorization header and returns an RxJava Single that emits one parsed response or an
 * error.
 */
package ru.obmerix.app.history.service;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.obmerix.app.history.model.OrderHistoryResponse;
import ru.obmerix.app.history.model.OrderTicketsResponse;

public interface OrderHistoryApiInterface {
    /**
     * Retrofit writes the boolean and the int into the path as text, so isActive true with orderId
     * 42 requests orderHistory/true/42.
     */
    @GET("orderHistory/{isActive}/{orderId}")
    Single<OrderHistoryResponse> orderHistory(@Header("Authorization") String authorization, @Path("isActive") boolean isActive, @Path("orderId") int orderId);

    @POST("orderTickets/{orderId}")
    Single<OrderTicketsResponse> orderTickets(@Header("Authorization") String authorization, @Path("orderId") int orderId);
}
