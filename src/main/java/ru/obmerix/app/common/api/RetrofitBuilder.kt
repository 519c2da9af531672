/*
 * Builds Gson, OkHttp and Retrofit objects by template: each build method makes a fresh builder,
 * lets the subclass hook configure it, then builds it. buildRetrofit does not call the other two,
 * so configRetrofit must supply the converter and the client itself.
 */
package ru.obmerix.app.common.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import ru.obmerix.app.common.StethoUtils
import java.io.File

abstract class RetrofitBuilder {

    abstract fun configGson(gsonBuilder: GsonBuilder)

    abstract fun configOkHttpClient(builder: OkHttpClient.Builder)

    abstract fun configRetrofit(builder: Retrofit.Builder)

    fun buildGson(): Gson {
        val gsonBuilder = GsonBuilder()

        configGson(gsonBuilder)

        return gsonBuilder.create()
    }

    fun buildOkHttpClient(cacheDir: File): OkHttpClient {

        // The HTTP cache in cacheDir is capped at 10 * 1024 * 1024 = 10,485,760 bytes, and each
        // call creates a new Cache.
        val cache = Cache(cacheDir, 10 * 1024 * 1024)
        return StethoUtils.getOkHttpClient(cache) { okHttpBuilder: OkHttpClient.Builder ->
            configOkHttpClient(okHttpBuilder)
            okHttpBuilder
        }
    }

    fun buildRetrofit(): Retrofit {
        val retrofitBuilder = Retrofit.Builder()

        configRetrofit(retrofitBuilder)

        return retrofitBuilder.build()
    }

}
