package ru.obmerix.app.auth

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obmerix.app.R
import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.drawerItemsShown
import ru.obmerix.app.launchApp
import ru.obmerix.app.message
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
        val activity = launchApp()
        activity.pick(R.id.navAccount)
        val view = (activity.current() as AuthFragment).requireView()
        val button = view.findViewById<Button>(R.id.btnAuth)
        view.cet(R.id.etEmail).type("ivan@example.com")
        assertFalse(button.isEnabled)
        view.cet(R.id.etPassword).type("Passw0rd")
        assertTrue(button.isEnabled)

        button.performClick()
        waitUntil("the account screen") { activity.current() is AccountFragment }
        assertEquals("ivan@example.com", activity.getAccount().login)
        assertEquals(listOf(false, true, true, true),
            activity.drawerItemsShown(R.id.navAuth, R.id.navOrders, R.id.navAccount, R.id.navExit))
    }

    @Test
    fun aRejectedLoginShowsTheServersMessageAndRefreshTriesAgain() {
        val activity = launchApp()
        activity.pick(R.id.navAuth)
        val view = (activity.current() as AuthFragment).requireView()
        view.cet(R.id.etEmail).type("ivan@example.com")
        view.cet(R.id.etPassword).type("wrong")
        view.findViewById<Button>(R.id.btnAuth).performClick()

        val dialog = waitForDialog()
        assertEquals("Wrong login or password", dialog.message)
        dialog.tap() // Refresh
        assertEquals("Wrong login or password", waitForDialog(dialog).message)
        assertTrue(activity.current() is AuthFragment)
        assertNull(activity.authHeader())
    }
}
