/*
 * Builds an OkHttpClient on the given cache with a logging interceptor that logs nothing, after
 * letting the caller add settings; install accepts an application and does nothing.
 */
package ru.obmerix.app.common

import android.app.Application
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object StethoUtils {
    fun install(application: Application) {}

    fun getOkHttpClient(
        cache: Cache,
        block: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // A release build writes nothing of requests or responses to the log.
        logging.level = HttpLoggingInterceptor.Level.NONE

        val builder = OkHttpClient
            .Builder()
            .addInterceptor(logging)
            .cache(cache)

        // The block's return value is ignored, so its settings must be applied to the builder it
        // receives.
        block?.invoke(builder)
        return builder.build()
    }
}
