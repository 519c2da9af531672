/*
 * Displays one web page in an AdvancedWebView, taking the URL and title from the arguments bundle
 * built by newInstance. onViewCreated sets the title, attaches the error-logging and progress
 * clients, enables JavaScript and file access, and loads the URL. The lifecycle overrides forward
 * pause, resume and destroy to the web view. As a ProgressHolder, the fragment sends show and hide
 * requests from the chrome client to the host activity's progress indicator.
 */
package ru.obmerix.app.info

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import im.delight.android.webview.AdvancedWebView
import ru.obmerix.app.R
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.utils.showProgressInActivity

class WebViewFragment: Fragment(), ProgressHolder {

    companion object {
        const val ARG_PARAM_URL = "paramUrl"
        const val ARG_PARAM_TITLE = "paramTitle"

        /**
         * The values go into arguments rather than fields, so they survive when the system
         * recreates the fragment.
         */
        fun newInstance(url: String, title: String): WebViewFragment =
                WebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM_URL, url)
                        putString(ARG_PARAM_TITLE, title)
                    }
                }
    }

    internal val _tag = WebViewFragment::class.java.simpleName

    /**
     * When true, the next progress callback shows the indicator. ProgressWebChromeClient clears
     * the flag on show and sets it again at 100.
     */
    internal var shouldShowProgress = true

    /**
     * Both clients hold this fragment and are created lazily once per fragment instance, then
     * reused if the view is recreated.
     */
    private val wvClient: WebViewClient by lazy { ErrorLoggingWebViewClient(this) }
    private val wchClient: WebChromeClient by lazy { ProgressWebChromeClient(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info_detail, container, false)
    }

    override fun onDestroyView() {
        // This is called before super, while view is still set, so the web view can release its
        // resources.
        view?.findViewById<AdvancedWebView>(R.id.wvInfo)?.onDestroy()

        super.onDestroyView()
    }

    override fun onPause() {
        requireView().findViewById<AdvancedWebView>(R.id.wvInfo)?.onPause()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<AdvancedWebView>(R.id.wvInfo)?.onResume()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(arguments) {
        // If arguments or a key is missing, the title and URL fall back to empty strings.
        this@WebViewFragment.setTitle(this?.getString(ARG_PARAM_TITLE) ?: "")

        val url = this?.getString(ARG_PARAM_URL) ?: ""

            requireView().findViewById<AdvancedWebView>(R.id.wvInfo).apply {
                // The clients are attached before loadUrl, so the first load already reports
                // errors and progress.
                webViewClient = wvClient

                webChromeClient = wchClient

                settings.apply {
                    javaScriptEnabled = true
                    allowFileAccess = true
                }
                loadUrl(url)
            }
        }
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

    override fun showProgress() {
        showProgressInActivity()
    }
}
