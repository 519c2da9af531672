package ru.obmerix.app.ticket.choose.service;

import c6.w_2;

import k6.l_2;

import ru.obmerix.app.schedule.model.ScheduleResponse;
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot;
import ru.obmerix.app.ticket.choose.model.TripRoot;

public interface ChooseTicketServiceInterface {
    /**
     * Takes no guId, although TicketApiInterface.freeSeats has one as a path segment.
     */
    void fetchFreeSeats(int menuId, String date, String authorization, l_2<? super TripRoot, w_2> onSuccess, l_2<? super Throwable, w_2> onError);

    void fetchTicketMenu(String guId, String authorization, l_2<? super TicketMenuRoot, w_2> onSuccess, l_2<? super Throwable, w_2> onError);

    /**
     * No authorization here, matching the scheduleByRoute endpoint.
     */
    void scheduleByRoute(String date, int routeId, l_2<? super ScheduleResponse, w_2> onSuccess, l_2<? super Throwable, w_2> onError);
}
