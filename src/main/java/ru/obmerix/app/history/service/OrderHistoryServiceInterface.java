/*
 * Callback form of the order history and ticket requests. Each method takes the same inputs as the
 * matching Retrofit call, and passes either the parsed response to onSuccess or the failure to
 * onError.
 */
package ru.obmerix.app.history.service;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.history.model.OrderHistoryResponse;
import ru.obmerix.app.history.model.OrderTicketsResponse;

public interface OrderHistoryServiceInterface {
    void orderHistory(String authorization, boolean isActive, int orderId, Function1<? super OrderHistoryResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void orderTickets(String authorization, int orderId, Function1<? super OrderTicketsResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
