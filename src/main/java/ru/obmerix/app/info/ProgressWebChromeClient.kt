/*
 * Drives the owning fragment's progress indicator from WebView load progress. The fragment's
 * shouldShowProgress flag makes sure the indicator is shown once per load and hidden when progress
 * reaches 100.
 */
package ru.obmerix.app.info

import android.webkit.WebChromeClient
import android.webkit.WebView

class ProgressWebChromeClient(private val fragment: WebViewFragment) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (fragment.shouldShowProgress) {
            fragment.shouldShowProgress = false
            fragment.showProgress()
        }
        if (newProgress == 100) {
            fragment.hideProgress()
            fragment.shouldShowProgress = true
        }
    }
}
