/*
 * Walks through the account screen of a logged-in user. Each button opens its screen (personal
 * data, templates, order history), and Back returns to the account screen. Exit must lead to the
 * login screen, clear the stored auth header and switch the drawer to show login instead of exit.
 */
package ru.obmerix.app.account

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obmerix.app.R
import ru.obmerix.app.auth.AuthFragment
import ru.obmerix.app.current
import ru.obmerix.app.drawerItemsShown
import ru.obmerix.app.history.OrderHistoryHostFragment
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.pick
import ru.obmerix.app.storeLogin
import ru.obmerix.app.template.view.TemplatesFragment
import ru.obmerix.app.utils.authHeader

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {

    /**
     * Clicks a view on the current screen and drains the main looper. The cast fails if the
     * account screen is not on top.
     */
    private fun MainActivity.tap(id: Int) {
        (current() as AccountFragment).requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun accountLeadsToPersonalDataTemplatesOrdersAndExit() {
        // Only stored locally; the tests assert that the account screen, not the login screen,
        // then opens from the drawer.
        storeLogin("ivan@example.com", "Passw0rd")
        val activity = launchApp()
        activity.pick(R.id.navAccount)
        activity.tap(R.id.btnPersonalData)
        assertTrue(activity.current() is PersonalDataFragment)
        // Back followed by idle returns to the account screen, which tap casts to again.
        activity.onBackPressed()
        idle()
        activity.tap(R.id.btnMenageTemplates)
        assertTrue(activity.current() is TemplatesFragment)
        activity.onBackPressed()
        idle()
        activity.tap(R.id.btnMyOrders)
        assertTrue(activity.current() is OrderHistoryHostFragment)

        // Order history has replaced the account screen, so it is reopened from the drawer before
        // Exit.
        activity.pick(R.id.navAccount)
        activity.tap(R.id.btnExit)
        assertTrue(activity.current() is AuthFragment)
        assertNull(activity.authHeader())
        // After logging out, the login item shows and the exit item hides.
        assertEquals(listOf(true, false), activity.drawerItemsShown(R.id.navAuth, R.id.navExit))
    }
}
