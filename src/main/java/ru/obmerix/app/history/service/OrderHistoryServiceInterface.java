package ru.obmerix.app.history.service;

import c6.w_2;

import k6.l_2;

import ru.obmerix.app.history.model.OrderHistoryResponse;
import ru.obmerix.app.history.model.OrderTicketsResponse;

public interface OrderHistoryServiceInterface {
    /**
     * Results are delivered to onSuccess or onError rather than returned; onError accepts any
     * Throwable.
     */
    void orderHistory(String authorization, boolean isActive, int orderId, l_2<? super OrderHistoryResponse, w_2> onSuccess, l_2<? super Throwable, w_2> onError);

    void orderTickets(String authorization, int orderId, l_2<? super OrderTicketsResponse, w_2> onSuccess, l_2<? super Throwable, w_2> onError);
}
