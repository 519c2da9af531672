// Stand-in for the crash reporting kit com.crashlytics.android.Crashlytics: started through Fabric,
// it sends no crash reports anywhere (uncaught exceptions go to the default handler as before).
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
