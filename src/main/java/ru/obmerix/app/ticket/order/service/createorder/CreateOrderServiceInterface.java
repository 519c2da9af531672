package ru.obmerix.app.ticket.order.service.createorder;

import c6.m_2;
import c6.w_2;

import k6.l_2;

import ru.obmerix.app.ticket.order.model.CreateOrderBody;
import ru.obmerix.app.ticket.order.model.CreateOrderResponse;
import ru.obmerix.app.ticket.order.model.FiscalParamsResponse;
import ru.obmerix.app.ticket.order.model.ReserveOrderResponse;

public interface CreateOrderServiceInterface {
    /**
     * The success value is typed over both CreateOrderResponse and ReserveOrderResponse; there is
     * no separate reserveOrder method here.
     */
    void createOrder(String authorization, CreateOrderBody createOrderBody, l_2<? super m_2<CreateOrderResponse, ReserveOrderResponse>, w_2> onSuccess, l_2<? super Throwable, w_2> onError);

    void getFiscalParams(String authorization, int orderId, String token, l_2<? super FiscalParamsResponse, w_2> onSuccess, l_2<? super Throwable, w_2> onError);
}
