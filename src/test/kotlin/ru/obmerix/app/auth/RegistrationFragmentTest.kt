/*
 * Drives the registration screen through the running app under Robolectric. Each test reaches it
 * from the drawer's log-in entry with openRegistration, fills the form with fill, then checks the
 * phone mask, whether the button is enabled, or what submitting does against the backend. A
 * successful registration must bring the log-in screen back, and the new credentials must then log
 * in. A taken e-mail must leave the registration screen showing, under the server's error dialog.
 * One test starts its own backend from edited country data, points the app at it through a system
 * property and restores the previous address afterwards.
 */
package ru.obmerix.app.auth

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.bradano.imageviews.SwitchImageView
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import java.io.File
import ru.obmerix.app.Backend
import ru.obmerix.app.common.api.ServerAddress
import stubs.backend.BackendStub
import ru.obmerix.app.info.WebViewFragment
import ru.obmerix.app.R
import ru.obmerix.app.canLogIn
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.freshEmail
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.message
import ru.obmerix.app.pick
import ru.obmerix.app.type
import ru.obmerix.app.waitForDialog
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class RegistrationFragmentTest {

    /**
     * Goes from the drawer's log-in entry to that screen's registration button. idle() lets the
     * fragment transaction run before current() is cast, so the cast throws if the registration
     * screen did not open.
     */
    private fun openRegistration(activity: MainActivity): View {
        activity.pick(R.id.navAuth)
        (activity.current() as AuthFragment).requireView().findViewById<Button>(R.id.btnRegistration).performClick()
        idle()
        return (activity.current() as RegistrationFragment).requireView()
    }

    /**
     * Email and phone are entered through the custom field's type helper, so the phone formatting
     * sees typed input; the passwords are set directly with setText. The phone is always the same
     * ten digits, which the default mask shows as +7 900 111 22 33.
     */
    private fun View.fill(email: String, password: String, repeat: String) {
        cet(R.id.etEmail).type(email)
        cet(R.id.etPhone).type("9001112233")
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<EditText>(R.id.etPasswordRepeat).setText(repeat)
    }

    @Test
    fun registrationCreatesTheAccountAndReturnsToTheLogin() {
        val activity = launchApp()
        val view = openRegistration(activity)
        val email = freshEmail("reg")
        view.fill(email, "Abcdefg1", "Abcdefg1")
        assertEquals("+7 900 111 22 33", view.cet(R.id.etPhone).editText.text.toString())
        view.findViewById<Button>(R.id.btnRegistration).performClick()

        // Submitting completes asynchronously, so the test waits for the log-in screen and then
        // asks the server whether the new account accepts the password.
        waitUntil("the login screen") { activity.current() is AuthFragment }
        assertTrue(canLogIn(email, "Abcdefg1"))
    }

    @Test
    fun theServersDefaultCountryGivesThePhoneItsMask() {
        // a server whose country list makes Belarus the default
        val data = JsonParser.parseString(File("stubs/server/backend-data.json").readText()).asJsonObject
        // Sets default to true only on the country whose flag is by_1.png and to false on every
        // other one, so this server's default country carries the mask the test waits for.
        data.getAsJsonArray("countries").map { it.asJsonObject }.forEach { it.addProperty("default", it["flag"].asString == "by_1.png") }
        val file = File.createTempFile("backend", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // Keeps the shared server's address so the finally block can point later tests back at it.
        val setting = Backend.stub.baseUrl
        val server = BackendStub(file.toPath()).start()
        // Set before launchApp below, so the app started next talks to this server rather than the
        // shared one.
        System.setProperty(ServerAddress.SERVER, server.baseUrl)
        try {
            val phone = openRegistration(launchApp()).cet(R.id.etPhone)
            // The mask comes with the server's country list, so the test waits for the hint to
            // change before typing.
            waitUntil("the Belarusian mask") { phone.editText.hint.toString().startsWith("+375") }
            phone.type("291112233")
            assertEquals("+375 29 111 22 33", phone.editText.text.toString())
        } finally {
            System.setProperty(ServerAddress.SERVER, setting)
            server.stop()
        }
    }

    @Test
    fun theSpamConsentLinkOpensItsRulesPage() {
        val activity = launchApp()
        openRegistration(activity).findViewById<View>(R.id.btnSpam).performClick()
        idle()
        assertTrue(activity.current() is WebViewFragment)
        assertTrue(shadowOf(activity.current()!!.requireView().findViewById<WebView>(R.id.wvInfo)).lastLoadedUrl.contains("/mobi-app/spam_"))
    }

    @Test
    fun passwordRulesAndTheRepeatGateTheButton() {
        val view = openRegistration(launchApp())
        val button = view.findViewById<Button>(R.id.btnRegistration)
        // abcdefg1 meets the length and digit rules but not the capital-letter rule. The three
        // indicators therefore read true, false, true, and the button stays disabled although both
        // fields match.
        view.fill(freshEmail("rules"), "abcdefg1", "abcdefg1")
        assertFalse(button.isEnabled) // no capital letter
        assertEquals(listOf(true, false, true), listOf(R.id.ivPassLength, R.id.ivPassCharacters, R.id.ivPassNumbers)
            .map { view.findViewById<SwitchImageView>(it).isChecked })

        // With every rule met, a repeat that differs by one character is enough on its own to keep
        // the button disabled and show the mismatch notice.
        view.findViewById<EditText>(R.id.etPassword).setText("Abcdefg1")
        view.findViewById<EditText>(R.id.etPasswordRepeat).setText("Abcdefg2")
        assertFalse(button.isEnabled)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.passMismatch).visibility)

        // A matching repeat enables the button and hides the notice again.
        view.findViewById<EditText>(R.id.etPasswordRepeat).setText("Abcdefg1")
        assertTrue(button.isEnabled)
        assertEquals(View.GONE, view.findViewById<View>(R.id.passMismatch).visibility)
    }

    @Test
    fun aTakenEmailShowsTheServersMessage() {
        val activity = launchApp()
        val view = openRegistration(activity)
        // The seeded account already uses this e-mail, so the server refuses the registration and
        // the screen stays put.
        view.fill("ivan@example.com", "Abcdefg1", "Abcdefg1")
        view.findViewById<Button>(R.id.btnRegistration).performClick()
        assertEquals("This e-mail is already registered", waitForDialog().message)
        assertTrue(activity.current() is RegistrationFragment)
    }
}
