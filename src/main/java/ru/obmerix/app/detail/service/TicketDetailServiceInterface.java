/*
 * Callback form of the ticket detail calls, plus two methods that return URL strings directly.
 * getTicketPage and orderTickets report through Kotlin function handlers.
 */
package ru.obmerix.app.detail.service;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import ru.obmerix.app.history.model.OrderTicketsResponse;

public interface TicketDetailServiceInterface {
    /**
     * Unlike buildQRCodeUrl, this method takes no type argument.
     */
    String buildQRCodePicUrl(int orderId, String token, String guId);

    String buildQRCodeUrl(String type, int orderId, String token, String guId);

    void getTicketPage(String type, int orderId, String token, String guId, Function1<? super ResponseBody, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void orderTickets(String authorization, int orderId, Function1<? super OrderTicketsResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
