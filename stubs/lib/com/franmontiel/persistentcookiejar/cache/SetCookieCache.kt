// Stand-in for franmontiel PersistentCookieJar com.franmontiel.persistentcookiejar.cache.SetCookieCache:
// the session's cookies, one per name, domain, path, secure and host-only flags; a newer cookie
// replaces the one it matches.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : Iterable<Cookie> {

    private val cookies = LinkedHashMap<List<Any>, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        newCookies.forEach { cookies[key(it)] = it }
    }

    fun removeAll(old: Collection<Cookie>) {
        old.forEach { cookies.remove(key(it)) }
    }

    override fun iterator(): Iterator<Cookie> = cookies.values.toList().iterator()

    private fun key(cookie: Cookie): List<Any> =
        listOf(cookie.name, cookie.domain, cookie.path, cookie.secure, cookie.hostOnly)
}
