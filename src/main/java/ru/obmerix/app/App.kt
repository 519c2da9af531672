package ru.obmerix.app

import android.app.Application
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import ru.obmerix.app.common.StethoUtils

/**
 * Sets up Realm before any screen opens it.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        // Picasso.get() takes its context from this provider, which a Gradle build merges from Picasso's manifest.
        PicassoProvider().attachInfo(this, null)
        StethoUtils.install(this)
    }
}
