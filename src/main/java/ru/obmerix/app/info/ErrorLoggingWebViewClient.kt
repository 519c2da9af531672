/*
 * A WebViewClient that keeps the default handling and only adds debug logging, under the owning
 * fragment's tag, for load failures and HTTP error responses.
 */
package ru.obmerix.app.info

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class ErrorLoggingWebViewClient(private val fragment: WebViewFragment): WebViewClient() {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        super.onReceivedError(view, request, e)

        // e may be null, in which case both the code and the description are logged as "null".
        Log.d(fragment._tag, "onReceivedError, error: ${e?.errorCode}, description: ${e?.description}")
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, response)
        Log.d(fragment._tag, "onReceivedHttpError, error: ${response?.statusCode}, errorResponse: $response")
    }
}
