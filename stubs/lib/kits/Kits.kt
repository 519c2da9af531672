// Stand-in for the crash reporting / analytics kits starter kits.Kits (Fabric-style
// Kits.start(context, kit)): starting a kit does nothing; the kits report nothing anywhere.
package kits

import android.content.Context

abstract class Kit

object Kits {

    @JvmStatic
    fun start(context: Context, kit: Kit) {
    }
}
