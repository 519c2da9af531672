/*
 * Tests the address step of a ticket purchase, reached by choosing an Economy ticket and
 * confirming the order with login. One test picks a country for the phone and checks that the
 * e-mail and the full international number reach the passenger-data screen's arguments; the other
 * checks when the continue button is enabled and which field error is shown on each press.
 */
package ru.obmerix.app.ticket.address

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowListPopupWindow
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.ticket.chooseEconomy
import ru.obmerix.app.ticket.confirmAndLogIn
import ru.obmerix.app.ticket.enterAddress
import ru.obmerix.app.ticket.launchShop
import ru.obmerix.app.view.CometaEditText
import ru.obmerix.app.waitUntil
import ru.obmerix.app.type

@RunWith(RobolectricTestRunner::class)
class AddressFragmentTest {

    /**
     * Returns the same activity so a test can chain it onto launchShop; days sets how far ahead
     * the trip date is.
     */
    private fun MainActivity.atAddressStep(days: Int): MainActivity = apply {
        chooseEconomy(days)
        confirmAndLogIn()
    }

    private fun MainActivity.field(id: Int) = current()!!.requireView().findViewById<CometaEditText>(id)

    @Test
    fun takesTheEmailAndAPhoneOfThePickedCountryOnToThePassengerData() {
        val activity = launchShop().atAddressStep(4)
        val phone = activity.field(R.id.etPhone)
        // the picker lists the countries loaded so far: tap again until the list has come
        waitUntil("the countries") {
            phone.ivIcon2.performClick()
            // Four countries mark a full list; the icon is tapped on each poll because an open
            // picker does not refresh.
            ShadowListPopupWindow.getLatestListPopupWindow()?.listView?.adapter?.count == 4
        }
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1) // Belarus
        // The hint must start with the Belarus code and a space and hold no double space; the hint
        // text is the failure message.
        assertTrue(phone.editText.hint.toString(), phone.editText.hint.startsWith("+375 ") && "  " !in phone.editText.hint)

        activity.enterAddress("anna@example.com", "291234567")
        val args = activity.current()!!.requireArguments()
        // The phone is passed as the country prefix plus the typed digits, with no spaces.
        assertEquals(listOf("anna@example.com", "+375291234567"), listOf(args.getString("email"), args.getString("phone")))
        // schedId 11 is the trip at chooseEconomy's default time of 08:00.
        assertEquals(11, args.getInt("schedId"))
    }

    @Test
    fun continuesOnlyWithAValidEmailAndAFullPhoneNumber() {
        val activity = launchShop().atAddressStep(4)
        val email = activity.field(R.id.etEmail)
        val phone = activity.field(R.id.etPhone)
        val button = activity.current()!!.requireView().findViewById<Button>(R.id.btnToPayment)
        email.type("")
        phone.type("")
        // With both fields empty, the button is disabled and its text asks for all fields.
        assertEquals(listOf(false, "Fill in all fields"), listOf(button.isEnabled, button.text.toString()))

        email.type("anna@example")
        phone.type("900123")
        // Any non-empty input enables the button; the checks run only when it is pressed.
        assertEquals(listOf(true, "Continue"), listOf(button.isEnabled, button.text.toString()))
        button.performClick()
        // The e-mail is checked first, and the phone has no error yet.
        assertEquals("Invalid e-mail", email.getError().toString())
        assertNull(phone.getError())

        email.type("anna@example.com")
        button.performClick()
        assertNull(email.getError())
        // With a valid e-mail, the short phone number is refused and the screen stays on the
        // address step.
        assertEquals("Invalid phone number", phone.getError().toString())
        assertTrue(activity.current() is AddressFragment)
    }
}
