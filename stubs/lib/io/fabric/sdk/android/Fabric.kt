// Stand-in for Fabric's kit starter io.fabric.sdk.android.Fabric (Fabric.with(context, kit)):
// starting a kit does nothing; the kits report nothing anywhere.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {

    @JvmStatic
    fun with(context: Context, kit: Kit) {
    }
}
