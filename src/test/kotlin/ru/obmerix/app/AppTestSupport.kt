package ru.obmerix.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.common.api.ServerAddress
import ru.obmerix.app.main.MainActivity
import stubs.backend.BackendStub

/** The backend stand-in, one per test run, and the app pointed at it. */
object Backend {
    val stub: BackendStub by lazy {
        BackendStub().start().also { System.setProperty(ServerAddress.SERVER, it.baseUrl) }
    }
}

/** Starts MainActivity as the launcher does, against the backend stand-in. */
fun launchApp(): MainActivity {
    Backend.stub
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

/** Lets the main looper run what the background calls posted. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds (background calls answer in between), or fails. */
fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

fun MainActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

/** Every text shown under [view], for asserting what a user sees. */
fun textsOf(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is RecyclerView -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    else -> emptyList()
}.filter { it.isNotBlank() && view.visibility == View.VISIBLE }
