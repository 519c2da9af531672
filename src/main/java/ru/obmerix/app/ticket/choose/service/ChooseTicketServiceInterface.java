/*
 * Callback form of the ticket choice requests: free seats for a menu and date, the ticket menu for
 * a guId, and a route's schedule on a date. Each sends the parsed result to onSuccess or the
 * failure to onError.
 */
package ru.obmerix.app.ticket.choose.service;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.schedule.model.ScheduleResponse;
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot;
import ru.obmerix.app.ticket.choose.model.TripRoot;

public interface ChooseTicketServiceInterface {
    void fetchFreeSeats(int menuId, String date, String authorization, Function1<? super TripRoot, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void fetchTicketMenu(String guId, String authorization, Function1<? super TicketMenuRoot, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    /**
     * Takes no authorization value, matching the Retrofit scheduleByRoute call.
     */
    void scheduleByRoute(String date, int routeId, Function1<? super ScheduleResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
