package ru.obmerix.app.schedule.service

import m5.a_2
import ru.obmerix.app.schedule.model.RoutesResponse
import ru.obmerix.app.schedule.model.ScheduleAlerts
import ru.obmerix.app.schedule.model.ScheduleResponse

/**
 * Each call reports its outcome only through onSuccess or onError. The value passed to onSuccess
 * is nullable, so callers must handle a null response.
 */
class ScheduleService(private val apiService: ScheduleApiInterface, private val compositeDisposable: a_2) : ScheduleServiceInterface {
    override fun getScheduleAlerts(
        fileName: String,
        onSuccess: (ScheduleAlerts?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        compositeDisposable.b(
            run {
                apiService.getScheduleAlerts(fileName)
                    .l(v5.a_2.b())
                    .h(l5.a_2.a())
                    .j(
                        { response ->
                            onSuccess(response)
                        },
                        { error -> onError(error) }
                    )
            }
        )
    }

    override fun routes(
        onSuccess: (RoutesResponse?) -> Unit,
        onError: (Throwable) -> Unit
    )
    {
        compositeDisposable.b(
            run {
                apiService.routes()
                    .l(v5.a_2.b())
                    .h(l5.a_2.a())
                    .j(
                        { response ->
                            onSuccess(response)
                        },
                        { error -> onError(error) }
                    )
            }
        )
    }

    /**
     * date goes to the api unchanged, as a string.
     */
    override fun scheduleByRoute(date: String, routeId: Int, onSuccess: (ScheduleResponse?) -> Unit,
                                 onError: (Throwable) -> Unit)
    {
        compositeDisposable.b(
            run {
                apiService.scheduleByRoute(date, routeId)
                    .l(v5.a_2.b())
                    .h(l5.a_2.a())
                    .j(
                        { response ->
                            onSuccess(response)
                        },
                        { error -> onError(error) }
                    )
            }
        )
    }
}
