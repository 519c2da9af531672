/*
 * Runs each call of the injected API interface the same way: the request is subscribed on the
 * RxJava IO scheduler and observed on the Android main thread. Results go to onSuccess and
 * failures to onError. Every subscription is added to the CompositeDisposable passed in, so
 * whoever owns that container can cancel all pending requests at once. No method returns a value,
 * so results arrive only through the callbacks.
 */
package ru.obmerix.app.schedule.service

import ru.obmerix.app.schedule.model.RoutesResponse
import ru.obmerix.app.schedule.model.ScheduleAlerts
import ru.obmerix.app.schedule.model.ScheduleResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ScheduleService(private val apiService: ScheduleApiInterface, private val compositeDisposable: CompositeDisposable) : ScheduleServiceInterface {
    override fun getScheduleAlerts(
        fileName: String,
        onSuccess: (ScheduleAlerts?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Adding the subscription to the shared container lets its owner dispose it, after which
        // neither callback runs. The error lambda is required, because RxJava reports an unhandled
        // error to its global handler instead.
        compositeDisposable.add(
            apiService.getScheduleAlerts(fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        onSuccess(response)
                    },
                    { error -> onError(error) }
                )
        )
    }

    override fun routes(
        onSuccess: (RoutesResponse?) -> Unit,
        onError: (Throwable) -> Unit
    )
    {
        compositeDisposable.add(
            apiService.routes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        onSuccess(response)
                    },
                    { error -> onError(error) }
                )
        )
    }

    /**
     * The date string goes to apiService unchanged, so it must already be in the format that
     * apiService expects.
     */
    override fun scheduleByRoute(date: String, routeId: Int, onSuccess: (ScheduleResponse?) -> Unit,
                                 onError: (Throwable) -> Unit)
    {
        compositeDisposable.add(
            apiService.scheduleByRoute(date, routeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        onSuccess(response)
                    },
                    { error -> onError(error) }
                )
        )
    }
}
