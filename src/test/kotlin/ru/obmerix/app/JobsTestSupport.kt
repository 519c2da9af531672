package ru.obmerix.app

import android.app.Dialog
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.navigation.NavigationView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.shadows.ShadowDialog
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.saveAccount
import ru.obmerix.app.view.CometaEditText

/** Taps a drawer item. */
fun MainActivity.pick(itemId: Int) {
    findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(itemId, 0)
    idle()
}

fun MainActivity.drawerItemsShown(vararg ids: Int) =
    findViewById<NavigationView>(R.id.navigationView).menu.let { m -> ids.map { m.findItem(it).isVisible } }

fun View.cet(id: Int): CometaEditText = findViewById(id)

fun CometaEditText.type(text: String) {
    editText.setText(text)
    idle()
}

/** What a CometaEditText shows under the field: its error or its action ("" when hidden). */
val CometaEditText.note: String
    get() = findViewById<TextView>(R.id.tvError).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

fun CometaEditText.tapNote() = findViewById<TextView>(R.id.tvError).performClick()

private val serial = AtomicInteger()
fun freshEmail(name: String) = "$name${System.nanoTime() % 100_000}x${serial.incrementAndGet()}@example.com"

/** Calls the backend stand-in directly (as another device would); returns the HTTP status. */
fun callBackend(path: String, body: String? = null, login: String? = null, password: String? = null): Int {
    val c = URL(Backend.stub.baseUrl + "rocket-api-mps/client/service/" + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.setRequestProperty("Content-Type", "application/json")
    if (login != null) c.setRequestProperty("Authorization",
        "Basic " + Base64.encodeToString("$login:$password".toByteArray(), Base64.NO_WRAP))
    c.doOutput = true
    c.outputStream.use { it.write((body ?: "{}").toByteArray()) }
    return c.responseCode.also { c.disconnect() }
}

/** A new account on the stand-in; returns its e-mail. */
fun newAccount(name: String, password: String = "Passw0rd1", mobile: String = "79005550000"): String =
    freshEmail(name).also {
        check(callBackend("createAccount", """{"login":"$it","mobile":"$mobile","password":"$password","spamAllowed":false}""") == 200)
    }

fun canLogIn(login: String, password: String) = callBackend("loginUser", null, login, password) == 200

/** Credentials stored as an earlier login left them. */
fun storeLogin(login: String, password: String) =
    RuntimeEnvironment.getApplication().saveAccount(Account(login, password))

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

val Dialog.message: String get() = findViewById<TextView>(android.R.id.message).text.toString()

/** Taps the dialog's positive (button1) or negative (button2) button. */
fun Dialog.tap(buttonId: Int = android.R.id.button1) {
    findViewById<Button>(buttonId).performClick()
    idle()
}

/** Waits for a shown dialog other than [before] and returns it. */
fun waitForDialog(before: Dialog? = null): Dialog {
    waitUntil("a dialog") { latestDialog().let { it != null && it !== before && it.isShowing } }
    return latestDialog()!!
}
