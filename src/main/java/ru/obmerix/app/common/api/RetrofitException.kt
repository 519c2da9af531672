package ru.obmerix.app.common.api

import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

/**
 * An error of a Retrofit call, with the response and the Retrofit that can read its error body.
 */
class RetrofitException(
    message: String?,
    val response: Response<*>?,
    exception: Throwable?,
    val retrofit: Retrofit?
) : RuntimeException(message, exception) {

    /**
     * The error body converted to the given type, or null when there is none.
     */
    @Throws(IOException::class)
    fun <T> getErrorBodyAs(type: Class<T>): T? {
        val errorBody = response?.errorBody() ?: return null
        val converter = retrofit?.responseBodyConverter<T>(type, arrayOfNulls<Annotation>(0)) ?: return null
        return converter.convert(errorBody)
    }

    companion object {
        fun httpError(url: String, response: Response<*>, retrofit: Retrofit): RetrofitException {
            val message = "${response.code()} ${response.message()} $url"
            return RetrofitException(message, response, null, retrofit)
        }

        fun networkError(exception: IOException): RetrofitException =
            RetrofitException(exception.message, null, exception, null)

        fun unexpectedError(exception: Throwable): RetrofitException =
            RetrofitException(exception.message, null, exception, null)
    }
}
