package ru.obmerix.app

import android.app.Application
import io.realm.Realm
import ru.obmerix.app.common.StethoUtils

/**
 * Sets up Realm before any screen opens it.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        StethoUtils.install(this)
    }
}
