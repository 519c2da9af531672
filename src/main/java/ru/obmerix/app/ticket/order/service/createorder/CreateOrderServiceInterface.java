/*
 * Callback form of the order requests. createOrder reports a single Pair, with the created order
 * first and the reservation second, so a caller gets either both results or one error.
 * getFiscalParams takes the order id and the token separately.
 */
package ru.obmerix.app.ticket.order.service.createorder;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.ticket.order.model.CreateOrderBody;
import ru.obmerix.app.ticket.order.model.CreateOrderResponse;
import ru.obmerix.app.ticket.order.model.FiscalParamsResponse;
import ru.obmerix.app.ticket.order.model.ReserveOrderResponse;

public interface CreateOrderServiceInterface {
    void createOrder(String authorization, CreateOrderBody createOrderBody, Function1<? super Pair<CreateOrderResponse, ReserveOrderResponse>, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void getFiscalParams(String authorization, int orderId, String token, Function1<? super FiscalParamsResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
