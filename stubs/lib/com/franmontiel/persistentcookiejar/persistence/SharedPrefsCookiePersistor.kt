// Stand-in for franmontiel PersistentCookieJar
// com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor: keeps cookies in the
// "CookiePersistence" SharedPreferences, one entry per cookie keyed by scheme, domain, path and
// name, the value being the cookie in Set-Cookie form.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { value ->
        val text = value as? String ?: return@mapNotNull null
        // The domain attribute is absent for host-only cookies, so the host comes from the key's
        // domain, stored in front of the cookie text.
        val (scheme, domain, setCookie) = text.split("|", limit = 3).takeIf { it.size == 3 } ?: return@mapNotNull null
        Cookie.parse(HttpUrl.Builder().scheme(scheme).host(domain).build(), setCookie)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        prefs.edit().apply {
            cookies.forEach { putString(key(it), scheme(it) + "|" + it.domain + "|" + it.toString()) }
        }.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        prefs.edit().apply { cookies.forEach { remove(key(it)) } }.apply()
    }

    private fun scheme(cookie: Cookie) = if (cookie.secure) "https" else "http"

    private fun key(cookie: Cookie) = scheme(cookie) + "://" + cookie.domain + cookie.path + "|" + cookie.name
}
