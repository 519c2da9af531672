/*
 * Retrofit declaration of the ticket detail endpoints: getTicketPage fetches the ticket page as an
 * unparsed ResponseBody, and orderTickets lists an order's tickets using the Authorization header.
 */
package ru.obmerix.app.detail.service;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.obmerix.app.history.model.OrderTicketsResponse;

public interface TicketDetailApiInterface {
    /**
     * The same address that buildQRCodeUrl builds: ticket?type=&oid=&token=&guid=.
     */
    @GET("ticket")
    Single<ResponseBody> getTicketPage(@Query("type") String type, @Query("oid") int orderId, @Query("token") String token, @Query("guid") String guId);

    /**
     * orderId is an int placed in the path; for example, 42 gives orderTickets/42.
     */
    @POST("orderTickets/{orderId}")
    Single<OrderTicketsResponse> orderTickets(@Header("Authorization") String authorization, @Path("orderId") int orderId);
}
