/*
 * Exercises the personal data screen against BackendStub, with a newly created account in each
 * test. openPersonalData stores that account's login, starts the app, opens the screen through the
 * account menu and waits for the loaded values. confirm carries out the ConfirmationCodeActivity
 * round trip by hand, because Robolectric only records the start request. It builds the code
 * screen from the recorded intent and types a code. On success it delivers the screen's result
 * back to MainActivity. The tests cover saving a new password and spam consent, confirming a
 * changed phone and e-mail, refusing a malformed e-mail and showing the server's message for a
 * wrong code.
 */
package ru.obmerix.app.account

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.Backend
import ru.obmerix.app.R
import ru.obmerix.app.canLogIn
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.freshEmail
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.message
import ru.obmerix.app.newAccount
import ru.obmerix.app.note
import ru.obmerix.app.pick
import ru.obmerix.app.storeLogin
import ru.obmerix.app.tapNote
import ru.obmerix.app.type
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.view.CometaEditText
import ru.obmerix.app.waitForDialog
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class PersonalDataFragmentTest {

    /** Logs in as a new account, opens its personal data and waits for them to load. */
    private fun openPersonalData(email: String): Pair<MainActivity, View> {
        // Matches newAccount's default password, so the stored login is valid on the backend.
        storeLogin(email, "Passw0rd1")
        val activity = launchApp()
        activity.pick(R.id.navAccount)
        (activity.current() as AccountFragment).requireView().findViewById<View>(R.id.btnPersonalData).performClick()
        idle()
        val view = (activity.current() as PersonalDataFragment).requireView()
        // Polls until the e-mail shows the account's address and the phone field is non-empty.
        // Later typing and assertions start from that state.
        waitUntil("the account and the phone mask") {
            view.cet(R.id.etEmail).editText.text.toString() == email && view.cet(R.id.etPhone).editText.text.isNotEmpty()
        }
        return activity to view
    }

    /** Confirms through ConfirmationCodeActivity with the code the stand-in "sent" to the target. */
    private fun MainActivity.confirm(target: String, code: String? = null): ConfirmationCodeActivity {
        // The started activity is not actually launched, only recorded, so the test polls for the
        // request and then takes it.
        waitUntil("the code screen") { shadowOf(this).peekNextStartedActivityForResult() != null }
        val request = shadowOf(this).nextStartedActivityForResult
        // EXT_TARGET must name what is being confirmed: the phone in +7 form or the new e-mail.
        assertEquals(target, request.intent.getStringExtra(ConfirmationCodeActivity.EXT_TARGET))
        val screen = Robolectric.buildActivity(ConfirmationCodeActivity::class.java, request.intent).setup().get()
        // Without an explicit code, types the code that BackendStub recorded for this target. The
        // !! fails the test if no code was sent.
        screen.findViewById<CometaEditText>(R.id.etCode).type(code ?: Backend.stub.confirmationCodes[target]!!)
        screen.findViewById<Button>(R.id.btnConfirm).performClick()
        // Only the right code is followed through. A wrong one leaves the screen open for the
        // caller to inspect.
        if (code == null) {
            waitUntil("the confirmation") { screen.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            // Hands the code screen's result intent back to MainActivity, as the system would, so
            // the personal data screen learns of the confirmation.
            shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
            idle()
        }
        return screen
    }

    @Test
    fun passwordAndSpamConsentAreSaved() {
        // The mobile is stored as "+79005550000" and must show formatted as "+7 900 555 00 00".
        val email = newAccount("pd", mobile = "+79005550000")
        val (activity, view) = openPersonalData(email)
        assertEquals("+7 900 555 00 00", view.cet(R.id.etPhone).editText.text.toString())
        val save = view.findViewById<Button>(R.id.btnSave)

        view.findViewById<CheckBox>(R.id.checkSpam).isChecked = true
        // "Abc" must keep Save disabled, while "Newpass12" enables it.
        view.cet(R.id.etPassword).type("Abc")
        assertFalse(save.isEnabled)
        view.cet(R.id.etPassword).type("Newpass12")
        assertTrue(save.isEnabled)
        save.performClick()

        // The save buttons' container hiding is the sign that the save finished.
        waitUntil("the save") { view.findViewById<View>(R.id.btnsSaveChanges).visibility == View.GONE }
        // The new password is checked on the backend, in local storage, and by fetching the
        // account with it, which must report spamAllowed as true.
        assertTrue(canLogIn(email, "Newpass12"))
        assertEquals("Newpass12", activity.getAccount().password)
        val account = (URL(Backend.stub.baseUrl + "rocket-api-mps/client/service/account").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Basic " + Base64.encodeToString("$email:Newpass12".toByteArray(), Base64.NO_WRAP)) }
            .inputStream.reader().readText()
        assertTrue(account, account.contains("\"spamAllowed\":true"))
    }

    @Test
    fun emailAndPhoneAreConfirmedWithTheCodeSent() {
        val email = newAccount("conf", mobile = "+79005550000")
        val (activity, view) = openPersonalData(email)
        val phone = view.cet(R.id.etPhone)
        // Ten digits are typed, and the confirmation target below expects them as "+79007770011".
        phone.type("9007770011")
        // A changed phone shows the confirm action under the field rather than saving directly.
        assertEquals(activity.getString(R.string.confirm_phone), phone.note)
        phone.tapNote()
        activity.confirm("+79007770011")
        // An empty note means the field no longer differs from the confirmed value.
        waitUntil("the confirmed phone") { phone.note.isEmpty() }

        val newEmail = freshEmail("moved")
        view.cet(R.id.etEmail).type(newEmail)
        view.cet(R.id.etEmail).tapNote()
        activity.confirm(newEmail)
        // Confirming the e-mail switches the stored login to it, and the unchanged password must
        // still log in under the new address.
        assertEquals(newEmail, activity.getAccount().login)
        waitUntil("the confirmed e-mail") { view.cet(R.id.etEmail).note.isEmpty() && view.cet(R.id.etEmail).editText.text.toString() == newEmail }
        assertTrue(canLogIn(newEmail, "Passw0rd1"))
    }

    @Test
    fun anInvalidEmailIsRefusedAndAWrongCodeShowsTheServersMessage() {
        val email = newAccount("bad", mobile = "+79005550000")
        val (activity, view) = openPersonalData(email)
        // The address has no '@', and tapping the note must show error_invalid_email instead.
        view.cet(R.id.etEmail).type("bad.example.com")
        view.cet(R.id.etEmail).tapNote()
        assertEquals(activity.getString(R.string.error_invalid_email), view.cet(R.id.etEmail).note)

        val other = freshEmail("other")
        view.cet(R.id.etEmail).type(other)
        view.cet(R.id.etEmail).tapNote()
        // "0000x" is passed as the code, so confirm neither waits for the screen to finish nor
        // delivers a result.
        val screen = activity.confirm(other, "0000x")
        // The dialog text is the backend's message, asserted word for word.
        assertEquals("Wrong confirmation code", waitForDialog().message)
        assertFalse(screen.isFinishing)
        // left with Back, the code screen leaves no spinner over the personal data
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
