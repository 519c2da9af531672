// Stand-in for the crash reporting / analytics kits starter kits.Kits (Fabric-style
// Kits.start(context, kit)): records which kits are started; the kits report nothing anywhere.
package kits

import android.content.Context

abstract class Kit

object Kits {

    private val started = mutableSetOf<Class<out Kit>>()

    @JvmStatic
    @Synchronized
    fun start(context: Context, kit: Kit) {
        started.add(kit.javaClass)
    }
}
