/*
 * Tests the info section and the progress bar of the web pages. Each of the four info buttons must
 * open a WebViewFragment titled with the button's text and loading the matching page, and Back
 * must return to the info list. On the fares page, the progress bar must follow the web view's
 * progress reports, including after a failed load.
 */
package ru.obmerix.app.info

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obmerix.app.R
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.pick

@RunWith(RobolectricTestRunner::class)
class InfoTest {

    /**
     * Reads the web view of the fragment currently shown; title below reads the toolbar's title
     * text.
     */
    private fun MainActivity.page(): WebView = current()!!.requireView().findViewById(R.id.wvInfo)

    private fun MainActivity.title() = findViewById<TextView>(R.id.toolbarTitle).text.toString()

    @Test
    fun theInfoButtonsOpenTheirPages() {
        val activity = launchApp()
        activity.pick(R.id.navInfo)
        val buttons = listOf(R.id.btnTravelRules, R.id.btnAboutCompany, R.id.btnFaq, R.id.btnContacts)
        // the stand-in's page titles (English locale)
        for ((id, heading) in buttons.zip(listOf("Travel rules", "About us", "FAQ", "Contacts"))) {
            val button = activity.current()!!.requireView().findViewById<Button>(id)
            button.performClick()
            idle()
            assertTrue(activity.current() is WebViewFragment)
            assertEquals(button.text.toString(), activity.title())
            // Fetches the loaded URL and checks that its h1 matches the heading paired with this
            // button.
            assertTrue(URL(shadowOf(activity.page()).lastLoadedUrl).readText().contains("<h1>$heading</h1>"))
            // Back must pop the web page, so that the next pass of the loop finds the info buttons
            // again.
            activity.onBackPressed()
            idle()
            assertTrue(activity.current() is InfoFragment)
        }
    }

    @Test
    fun progressShowsWhileEachPageLoadsAndGoesWhenALoadFails() {
        val activity = launchApp()
        activity.pick(R.id.navTable)
        val page = activity.page()
        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
        val chrome = shadowOf(page).webChromeClient
        // a load that fails (the web view still reports 100%), then a second one (a link followed)
        repeat(2) { load ->
            chrome.onProgressChanged(page, 10)
            if (load == 0) shadowOf(page).webViewClient.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "lookup", page.url)
            assertEquals(View.VISIBLE, progress.visibility)
            chrome.onProgressChanged(page, 60)
            assertEquals(View.VISIBLE, progress.visibility)
            chrome.onProgressChanged(page, 100)
            assertEquals(View.GONE, progress.visibility)
        }
    }
}
