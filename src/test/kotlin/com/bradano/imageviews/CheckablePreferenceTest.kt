/*
 * Robolectric tests for a CheckablePreference built from an attribute set. A click must flip the
 * checked state, swap the right-hand icon from its off drawable to its on drawable and notify the
 * listener with the new state. Assigning the state it already has must notify nobody, and
 * disabling the preference must also disable its text view.
 */
package com.bradano.imageviews

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.obmerix.app.R

@RunWith(RobolectricTestRunner::class)
class CheckablePreferenceTest {

    private fun inflate(checked: Boolean): CheckablePreference {
        // Supplies the attributes a layout would, so the constructor's attribute parsing is what
        // gets tested: the label, the initial checked state and both icons.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.text, "Spam")
            .addAttribute(R.attr.checked, checked.toString())
            .addAttribute(R.attr.iconChecked, "@drawable/ic_check_on")
            .addAttribute(R.attr.iconUnchecked, "@drawable/ic_check_off")
            .build()
        return CheckablePreference(RuntimeEnvironment.getApplication(), attrs)
    }

    @Test
    fun clickTogglesTheSwitchIconAndTellsTheListener() {
        val pref = inflate(checked = false)
        assertEquals("Spam", pref.findViewById<TextView>(R.id.tvText).text.toString())
        // assertSame compares identity, so an unchecked start must show the very drawableOff
        // object, not just an equal drawable.
        assertSame(pref.ivIconRight.drawableOff, pref.ivIconRight.drawable)

        val reported = mutableListOf<Boolean>()
        pref.setOnCheckedChangeListener { _, checked -> reported += checked }
        pref.performClick()

        assertTrue(pref.isChecked)
        assertSame(pref.ivIconRight.drawableOn, pref.ivIconRight.drawable)
        // Exactly one report, carrying true, so a single click fires the listener once.
        assertEquals(listOf(true), reported)
    }

    @Test
    fun settingTheSameStateReportsNothing() {
        val pref = inflate(checked = true)
        var calls = 0
        pref.setOnCheckedChangeListener { _, _ -> calls++ }
        // The preference was inflated as checked, so assigning true is not a change and must not
        // reach the listener.
        pref.isChecked = true
        assertEquals(0, calls)
        pref.isEnabled = false
        // Disabling the preference has to reach the inner tvText view.
        assertFalse(pref.findViewById<TextView>(R.id.tvText).isEnabled)
    }
}
