/*
 * Declares the Retrofit calls to the payment gateway. The URLs are absolute, so they ignore the
 * client's base URL. The POST calls send "Cache-Control: no-cache" and take a caller-built
 * Authorization value, while the config call sends neither header. Each call returns a Single with
 * the parsed response.
 */
package ru.obmerix.app.ticket.payment.service;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import ru.obmerix.app.ticket.payment.model.AuthRequestBody;
import ru.obmerix.app.ticket.payment.model.CreateTransactionResponse;
import ru.obmerix.app.ticket.payment.model.CreateTxnRequestBody;
import ru.obmerix.app.ticket.payment.model.CsrfToken;
import ru.obmerix.app.ticket.payment.model.GetTxnStatusRequestBody;
import ru.obmerix.app.ticket.payment.model.GetTxnStatusResponse;

public interface PaymentApiInterface {
    @GET("https://payment.ticketing.example/widget/service/rest/config")
    Single<Map<String, String>> getConfig();

    @Headers({"Cache-Control: no-cache"})
    @POST("https://payment.ticketing.example/widget/service/rest/authenticate")
    Single<CsrfToken> authenticate(@Header("Authorization") String authorization, @Body AuthRequestBody body);

    @Headers({"Cache-Control: no-cache"})
    @POST("https://payment.ticketing.example/widget/service/rest/transaction")
    Single<CreateTransactionResponse> createTransaction(@Header("Authorization") String authorization, @Body CreateTxnRequestBody body);

    @Headers({"Cache-Control: no-cache"})
    @POST("https://payment.ticketing.example/widget/service/rest/txnstatus")
    Single<GetTxnStatusResponse> getTxnStatus(@Header("Authorization") String authorization, @Body GetTxnStatusRequestBody body);
}
