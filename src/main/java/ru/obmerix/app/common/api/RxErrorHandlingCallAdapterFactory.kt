/*
 * Wraps the RxJava2 call adapter so that failures of Rx-typed Retrofit calls arrive as
 * RetrofitException. get asks the lazily created RxJava2 factory for the adapter that matches the
 * return type and wraps it. adapt lets that adapter build the stream, then adds an error mapper
 * chosen by the stream's runtime type, and asRetrofitException sorts each throwable into an HTTP,
 * network or unexpected error.
 */
package ru.obmerix.app.common.api

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.IOException
import java.lang.reflect.Type

class RxErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    /**
     * Created on the first get call and reused for every service method after that.
     */
    private val originalFactory: RxJava2CallAdapterFactory by lazy {
        RxJava2CallAdapterFactory.create()
    }

    companion object {
        fun create(): CallAdapter.Factory {
            return RxErrorHandlingCallAdapterFactory()
        }
    }

    /**
     * Every return type gets a wrapper, so each service method must declare a type the RxJava2
     * factory accepts, because the !! requires a non-null adapter.
     */
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *> =
        RxCallAdapterWrapper(
            retrofit = retrofit,
            wrappedCallAdapter = originalFactory[returnType, annotations, retrofit]!!
        )

    private class RxCallAdapterWrapper<R>(
        private val retrofit: Retrofit, private val wrappedCallAdapter: CallAdapter<R, *>
    ) : CallAdapter<R, Any> {
        // Delegating keeps the body type that Retrofit converts the same as the wrapped adapter
        // expects, so Single<TicketMenuRoot> is still parsed as TicketMenuRoot.
        override fun responseType() = wrappedCallAdapter.responseType()


        private fun asRetrofitException(e: Throwable): RetrofitException {
            // We had non-200 http error
            if (e is HttpException) {
                // The URL passed on is that of the request that produced the error response, and
                // the response itself goes along with the Retrofit instance.
                val response = e.response()
                return response?.let {
                    RetrofitException.httpError(
                        it.raw().request.url.toString(),
                        it,
                        retrofit
                    )
                }!!
            }
            // A network error happened
            if (e is IOException) {
                return RetrofitException.networkError(e)
            }
            // We don't know what happened. We need to simply convert to an unknown error
            return RetrofitException.unexpectedError(e)
        }

        @Suppress("UNCHECKED_CAST")
        override fun adapt(call: Call<R>): Any {

            // The wrapper chooses by the runtime type of the adapted result. Flowable, Observable,
            // Single, Maybe and Completable get mapped errors, and any other type is returned with
            // its errors unchanged.
            val adapt = wrappedCallAdapter.adapt(call)
            when {
                adapt is Flowable<*> -> {
                    // Items pass through unchanged and only the terminal error is replaced, so a
                    // 404 becomes an httpError and a socket timeout, being an IOException, becomes
                    // a networkError.
                    return (adapt as Flowable<Any>).onErrorResumeNext(Function { throwable ->
                        Flowable.error<Any>(asRetrofitException(throwable))
                    })
                }
                adapt is Observable<*> -> {
                    return (adapt as Observable<Any>).onErrorResumeNext(Function { throwable ->
                        Observable.error<Any>(asRetrofitException(throwable))
                    })
                }
                adapt is Single<*> -> {
                    return (adapt as Single<Any>).onErrorResumeNext(Function { throwable ->
                        Single.error<Any>(asRetrofitException(throwable))
                    })
                }
                adapt is Maybe<*> -> {
                    return (adapt as Maybe<Any>).onErrorResumeNext(Function { throwable ->
                        Maybe.error<Any>(asRetrofitException(throwable))
                    })
                }
                adapt is Completable -> {
                    // Completable is not generic, so no cast is needed here.
                    return adapt.onErrorResumeNext(Function { throwable ->
                        Completable.error(asRetrofitException(throwable))
                    })
                }
                else -> return adapt
            }
        }
    }
}
