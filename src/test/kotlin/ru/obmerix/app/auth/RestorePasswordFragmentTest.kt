/*
 * Tests the restore-password screen, opened from the log-in screen's restore button. The button is
 * enabled only for a well-formed e-mail. A known address gets the confirmation dialog and a mail
 * in the backend's outbox, and tapping the dialog returns to the log-in screen. An unknown address
 * shows the server's own message.
 */
package ru.obmerix.app.auth

import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obmerix.app.Backend
import ru.obmerix.app.R
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.message
import ru.obmerix.app.newAccount
import ru.obmerix.app.pick
import ru.obmerix.app.tap
import ru.obmerix.app.type
import ru.obmerix.app.waitForDialog

@RunWith(RobolectricTestRunner::class)
class RestorePasswordFragmentTest {

    private fun openRestore(activity: MainActivity): View {
        activity.pick(R.id.navAuth)
        (activity.current() as AuthFragment).requireView().findViewById<Button>(R.id.btnRestorePassword).performClick()
        idle()
        return (activity.current() as RestorePasswordFragment).requireView()
    }

    @Test
    fun onlyAValidEmailIsSentAndTheConfirmationLeadsBack() {
        // newAccount registers the address on the backend first, so the server knows it when the
        // restore request arrives.
        val email = newAccount("restore")
        val activity = launchApp()
        val view = openRestore(activity)
        val button = view.findViewById<Button>(R.id.btnRestorePassword)
        // A string with no @ must leave the button disabled.
        view.cet(R.id.etEmail).type("restore.example.com")
        assertFalse(button.isEnabled)
        view.cet(R.id.etEmail).type(email)
        assertTrue(button.isEnabled)

        button.performClick()
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.message_restore_password), dialog.message)
        // The outbox is keyed by recipient; if no mail was sent to this address, the !! throws and
        // fails the test.
        assertTrue(Backend.stub.outbox[email]!!.startsWith("Your new password"))
        dialog.tap()
        assertTrue(activity.current() is AuthFragment)
    }

    @Test
    fun anUnknownEmailShowsTheServersMessage() {
        val activity = launchApp()
        val view = openRestore(activity)
        view.cet(R.id.etEmail).type("nobody.here@example.com")
        view.findViewById<Button>(R.id.btnRestorePassword).performClick()
        assertEquals("No account with this e-mail", waitForDialog().message)
    }
}
