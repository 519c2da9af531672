/*
 * Callback form of the three schedule requests. Each takes the same arguments as the matching
 * Retrofit call, and sends either the parsed response to onSuccess or the failure to onError.
 */
package ru.obmerix.app.schedule.service;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.schedule.model.RoutesResponse;
import ru.obmerix.app.schedule.model.ScheduleAlerts;
import ru.obmerix.app.schedule.model.ScheduleResponse;

public interface ScheduleServiceInterface {
    void getScheduleAlerts(String fileName, Function1<? super ScheduleAlerts, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    void routes(Function1<? super RoutesResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

    /**
     * routeId is an int and date a string, as in the Retrofit call; for example, date d with route
     * 5 maps to scheduleByRoute/d/5.
     */
    void scheduleByRoute(String date, int routeId, Function1<? super ScheduleResponse, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
