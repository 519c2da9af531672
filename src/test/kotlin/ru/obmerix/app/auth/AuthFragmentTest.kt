/*
 * Covers logging in from the drawer against BackendStub. A successful login must store the
 * account, show orders, account and exit instead of login, and move on to the account screen that
 * asked for the login. Meanwhile a handler on OkHttpClient's java.util.logging logger gathers
 * everything the HTTP client logs, and none of it may mention the Authorization header or the
 * login. A rejected login must show the server's message, the dialog's positive button must retry
 * with the same result, and no auth header may be stored.
 */
package ru.obmerix.app.auth

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.robolectric.RobolectricTestRunner
import ru.obmerix.app.R
import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.drawerItemsShown
import ru.obmerix.app.launchApp
import ru.obmerix.app.message
import ru.obmerix.app.newAccount
import ru.obmerix.app.pick
import ru.obmerix.app.tap
import ru.obmerix.app.type
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.waitForDialog
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class AuthFragmentTest {

    @Test
    fun logInStoresTheAccountSwitchesTheMenuAndGoesOnToTheScreenThatAsked() {
        // five '?' in a row always give a "Pz8/" group: the header needs Base64's own '+' and '/'
        val login = newAccount("basic", "Pass?????1")
        // Gathers the message of every record logged under OkHttpClient's class name while the
        // handler is attached.
        val logged = mutableListOf<String>()
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // Attached before launch so that requests made from the app's start are captured.
        okHttpLog.addHandler(handler)
        val activity = launchApp()
        activity.pick(R.id.navAccount)
        val view = (activity.current() as AuthFragment).requireView()
        val button = view.findViewById<Button>(R.id.btnAuth)
        view.cet(R.id.etEmail).type(login)
        // With only the e-mail filled in, the button stays disabled.
        assertFalse(button.isEnabled)
        view.cet(R.id.etPassword).type("Pass?????1")
        assertTrue(button.isEnabled)

        button.performClick()
        waitUntil("the account screen") { activity.current() is AccountFragment }
        // Detached before the assertions so the logger's records from later tests do not reach
        // this list.
        okHttpLog.removeHandler(handler)
        assertEquals(login, activity.getAccount().login)
        assertEquals(listOf(false, true, true, true),
            activity.drawerItemsShown(R.id.navAuth, R.id.navOrders, R.id.navAccount, R.id.navExit))
        // the release build's client logs no header or body of the login
        assertEquals(emptyList<String>(), logged.filter { it.contains("Authorization") || it.contains(login) })
    }

    @Test
    fun aRejectedLoginShowsTheServersMessageAndRefreshTriesAgain() {
        val activity = launchApp()
        activity.pick(R.id.navAuth)
        val view = (activity.current() as AuthFragment).requireView()
        view.cet(R.id.etEmail).type("ivan@example.com")
        // The login is expected to be refused with the server's message.
        view.cet(R.id.etPassword).type("wrong")
        view.findViewById<Button>(R.id.btnAuth).performClick()

        val dialog = waitForDialog()
        assertEquals("Wrong login or password", dialog.message)
        dialog.tap() // Refresh
        // waitForDialog(dialog) ignores the first dialog, so this passes only if the retry
        // produced a new refusal.
        assertEquals("Wrong login or password", waitForDialog(dialog).message)
        assertTrue(activity.current() is AuthFragment)
        // A refused login leaves no auth header, and the login screen stays on top.
        assertNull(activity.authHeader())
    }
}
