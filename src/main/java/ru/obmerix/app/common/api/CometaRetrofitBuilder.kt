/*
 * Configures the app's Retrofit stack. Gson gets a custom adapter for TicketMenuRoot and
 * underscore field names. The OkHttp client's interceptors set JSON headers, save cookies from
 * responses, attach stored cookies to requests and rewrite each URL through ServerAddress.of.
 * configRetrofit ties these together: it builds the Gson and the cached client, and wraps call
 * adapters so that Rx errors arrive as RetrofitException. Cookies are read and written through the
 * Context given at construction.
 */
package ru.obmerix.app.common.api

import android.content.Context
import android.util.Log
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot
import ru.obmerix.app.utils.getCookies
import ru.obmerix.app.utils.getLocale
import ru.obmerix.app.utils.saveCookies
import java.util.concurrent.TimeUnit

class CometaRetrofitBuilder(private val context: Context) : RetrofitBuilder() {

    private fun addCookieInterceptor(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val cookies = context.getCookies()
        Log.v("OkHttp", "addCookieInterceptor, cokies: " + cookies.size)
        for (cookie in cookies) {
            // addHeader appends rather than replaces, so three stored cookies become three
            // separate Cookie headers.
            builder.addHeader("Cookie", cookie)
            Log.v("OkHttp", "Adding Header: Cookie")
        }
        return chain.proceed(builder.build())
    }

    private fun headerInterceptor(chain: Interceptor.Chain): Response {
        val original = chain.request()

        return chain.proceed(original.newBuilder()
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("Accept-Charset", "utf-8")
            .header("Accept-Language", getLocale())
            .method(original.method, original.body)
            .build())
    }

    private fun receiveCookieInterceptor(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        var cookies: HashSet<String>

        // A response without Set-Cookie leaves the stored cookies untouched, and identical header
        // values collapse into one entry in the HashSet.
        if (!originalResponse.headers("Set-Cookie").isEmpty() ) {
            cookies = HashSet()
            originalResponse.headers("Set-Cookie").forEach { header -> cookies.add(header) }
            Log.v("OkHttp", "receiveCookieInterceptor, cokies: " + cookies.size)
            context.saveCookies(cookies)
        }

        return originalResponse
    }

    override fun configGson(gsonBuilder: GsonBuilder) {
        gsonBuilder.registerTypeAdapter(TicketMenuRoot::class.java, RootItemDeserializer())
        // Fields are matched so that ticketMenu maps to ticket_menu, while TicketMenuRoot goes
        // through RootItemDeserializer, which reads its keys from the raw JSON.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
    }

    override fun configOkHttpClient(builder: OkHttpClient.Builder) {
        // Application interceptors run in the order added. A request first gets its headers, then
        // passes receiveCookieInterceptor, which saves cookies only once the rest of the chain
        // returns, then gets the stored cookies, and last its final URL.
        builder.addInterceptor(Interceptor { chain -> headerInterceptor(chain) })
        builder.addInterceptor(Interceptor { chain -> receiveCookieInterceptor(chain) })
        builder.addInterceptor(Interceptor { chain -> addCookieInterceptor(chain) })
        builder.addInterceptor(Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().url(ServerAddress.of(chain.request().url.toString())).build())
        })
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
    }

    override fun configRetrofit(builder: Retrofit.Builder) {
        builder.baseUrl("https://api.transit-service.example/rocket-api-mps/client/service/")
        builder.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create(buildGson()))
        builder.client(buildOkHttpClient(context.cacheDir))
    }

}
