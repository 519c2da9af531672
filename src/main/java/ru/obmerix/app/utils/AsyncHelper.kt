/*
 * Runs a block on the RAsync pool or posts it to the main looper.
 */
package ru.obmerix.app.utils

import android.os.Handler
import android.os.Looper

fun runAsync(action: () -> Unit) {
    RAsync.instance.execute(action, RAsync.instance.settingPoolSize)
}

fun runOnUiThread(action: () -> Unit) = Handler(Looper.getMainLooper()).post { action() }
