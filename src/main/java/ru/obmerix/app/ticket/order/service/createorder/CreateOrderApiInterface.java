/*
 * Retrofit endpoints for an order. createOrder posts the order body, serialized by the configured
 * converter. getFiscalParams and reserveOrder address an existing order by its id and a token in
 * the path. All three send the authorization header.
 */
package ru.obmerix.app.ticket.order.service.createorder;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.obmerix.app.ticket.order.model.CreateOrderBody;
import ru.obmerix.app.ticket.order.model.CreateOrderResponse;
import ru.obmerix.app.ticket.order.model.FiscalParamsResponse;
import ru.obmerix.app.ticket.order.model.ReserveOrderResponse;

public interface CreateOrderApiInterface {
    @POST("createOrder")
    Single<CreateOrderResponse> createOrder(@Header("Authorization") String authorization, @Body CreateOrderBody createOrderBody);

    /**
     * This POST and reserveOrder both have no body; their inputs travel only in the path. For
     * example, orderId 7 with token t posts to getFiscalParams/7/t.
     */
    @POST("getFiscalParams/{orderId}/{token}")
    Single<FiscalParamsResponse> getFiscalParams(@Header("Authorization") String authorization, @Path("orderId") int orderId, @Path("token") String token);

    @POST("reserveOrder/{orderId}/{token}")
    Single<ReserveOrderResponse> reserveOrder(@Header("Authorization") String authorization, @Path("orderId") int orderId, @Path("token") String token);
}
