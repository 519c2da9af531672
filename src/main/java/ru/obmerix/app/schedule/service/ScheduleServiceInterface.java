package ru.obmerix.app.schedule.service;

import c6.w_2;

import k6.l_2;

import ru.obmerix.app.schedule.model.RoutesResponse;
import ru.obmerix.app.schedule.model.ScheduleAlerts;
import ru.obmerix.app.schedule.model.ScheduleResponse;

/**
 * Mirrors ScheduleApiInterface one method per endpoint, with no authorization parameter, since
 * those endpoints send none.
 */
public interface ScheduleServiceInterface {
    void getScheduleAlerts(String fileName, l_2<? super ScheduleAlerts, w_2> onSuccess, l_2<? super Throwable, w_2> onError);

    void routes(l_2<? super RoutesResponse, w_2> onSuccess, l_2<? super Throwable, w_2> onError);

    void scheduleByRoute(String date, int routeId, l_2<? super ScheduleResponse, w_2> onSuccess, l_2<? super Throwable, w_2> onError);
}
