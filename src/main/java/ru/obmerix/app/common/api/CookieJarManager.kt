/*
 * Gives one shared persistent cookie jar, created on the first getInstance call from the Context
 * passed then, with cookies cached in memory and persisted in shared preferences; contexts passed
 * later are ignored.
 */
package ru.obmerix.app.common.api

import android.content.Context
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

class CookieJarManager private constructor() {

    companion object : SingletonHolder<Context, PersistentCookieJar>({
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(it))
    })
}
