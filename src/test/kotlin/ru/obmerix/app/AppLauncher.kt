package ru.obmerix.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): starts the backend stand-in, launches MainActivity in its host,
 * Robolectric, as the launcher does, and prints what the first screen shows. Not part of the suite
 * (its name matches no test pattern); run it with `mvn -B -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val activity = launchApp()
        val screen = activity.current()!!
        waitUntil("the ticket menu") { textsOf(screen.requireView()).contains("Direction") }
        println("Backend stand-in: ${Backend.stub.baseUrl}")
        println("Screen: ${screen.javaClass.simpleName} \"${activity.findViewById<TextView>(R.id.toolbarTitle).text}\"")
        textsOf(screen.requireView()).forEach { println("  $it") }
        // the directions of the menu the stand-in served
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Direction" in textsOf(it) }.performClick()
        idle()
        println("Direction opened:")
        textsOf(screen.requireView()).forEach { println("  $it") }
    }
}
