/*
 * Keeps one Retrofit built by CometaRetrofitBuilder from the first Context given, and
 * createService makes service interfaces from that shared instance, ignoring later contexts.
 */
package ru.obmerix.app.common.api

import android.content.Context
import retrofit2.Retrofit

class RetrofitManager private constructor() {
    companion object : SingletonHolder<Context, Retrofit>({
        CometaRetrofitBuilder(it).buildRetrofit()
    }) {
        fun <S:Any> createService(context: Context, serviceClass: Class<S>): S =
            getInstance(context).create(serviceClass)
    }
}
