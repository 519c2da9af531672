// Stand-in for the analytics kit com.crashlytics.android.answers.Answers: started through Fabric, it
// records and sends no events anywhere.
package com.crashlytics.android.answers

import io.fabric.sdk.android.Kit

class Answers : Kit()
