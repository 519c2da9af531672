/*
 * Checks that a backend call rejected for stale stored credentials opens the log-in activity for a
 * result, and that the call is retried after logging in there. The password is changed on the
 * server behind the app's back, and opening personal data triggers the rejected call. The test
 * then plays the log-in activity itself, including one recreation, and hands its result back to
 * the main activity. The main activity must then show the loaded account.
 */
package ru.obmerix.app.auth

import android.app.Activity
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.R
import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.account.PersonalDataFragment
import ru.obmerix.app.callBackend
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.newAccount
import ru.obmerix.app.pick
import ru.obmerix.app.storeLogin
import ru.obmerix.app.type
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class SilentReAuthTest {

    @Test
    fun aRejectedCallOpensTheLoginAndIsRetriedWithTheNewCredentials() {
        val email = newAccount("reauth")
        val activity = launchApp()
        storeLogin(email, "Passw0rd1") // after the start, so the version check goes out without it
        // the password is changed elsewhere: the stored credentials are now stale
        assertEquals(200, callBackend("editAccount", """{"newPassword":"Changed12"}""", email, "Passw0rd1"))

        activity.pick(R.id.navAccount)
        (activity.current() as AccountFragment).requireView().findViewById<Button>(R.id.btnPersonalData).performClick()
        // The log-in screen is started for a result, so the test waits for it with peek and only
        // then takes it off the queue.
        waitUntil("the login to be asked for") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SocAuthActivity::class.java.name, request.intent.component!!.className)

        // turned (recreated) on the way, it still holds the one login screen
        val login = Robolectric.buildActivity(SocAuthActivity::class.java, request.intent).setup().recreate().get()
        assertEquals(1, login.supportFragmentManager.fragments.count { it is AuthFragment })
        val view = login.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        view.cet(R.id.etEmail).type(email)
        view.cet(R.id.etPassword).type("Changed12")
        view.findViewById<Button>(R.id.btnAuth).performClick()
        waitUntil("the login to finish") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The new password must already be stored before the result reaches the main activity.
        assertEquals("Changed12", activity.getAccount().password)

        // Robolectric does not pass the result back on its own, so the test delivers the captured
        // result code and intent to the main activity, which should then open personal data and
        // retry the call.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle()
        val personal = activity.current() as PersonalDataFragment
        waitUntil("the retried call to load the account") {
            personal.requireView().cet(R.id.etEmail).editText.text.toString() == email
        }
    }
}
