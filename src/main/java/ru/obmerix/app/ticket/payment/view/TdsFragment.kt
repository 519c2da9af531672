/*
 * Hosts a WebView that loads the confirmation URL passed as an argument and watches every
 * navigation inside it. Each requested URL goes through handleRedirectUrl. The status page ends
 * the flow by clearing the back stack and opening order history for this order, and any other URL
 * is loaded into the same WebView. The Chrome client drives the activity's progress indicator from
 * page-load progress, while the WebView client only logs load and HTTP errors. The URL and order
 * id come from newInstance, whose argument keys the rest of the class reads.
 */
package ru.obmerix.app.ticket.payment.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import kotlinx.android.synthetic.main.fragment_tds.*

import ru.obmerix.app.R
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.history.OrderHistoryHostFragment
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.showProgressInActivity

class TdsFragment : Fragment(), ProgressHolder {

    private val _tag = TdsFragment::class.java.simpleName
    /**
     * True when the next progress event should show the indicator; it is set back to true once a
     * load reaches 100, so the next page shows it again.
     */
    private var shouldShowProgress = true

    /**
     * Created lazily on first use in onViewCreated; the anonymous object captures this fragment,
     * so its callbacks read the fragment's arguments and manager.
     */
    private val wvClient by lazy {
        object : WebViewClient() {
            /**
             * Both overloads route through handleRedirectUrl, so whichever one the WebView calls,
             * the decision is the same.
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return handleRedirectUrl(request?.url?.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleRedirectUrl(url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Errors are only logged: no navigation happens and the progress flag is left as
                // it is.
                Log.d(_tag, "onReceivedError, error: ${error?.errorCode}, description: ${error?.description}")
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.d(_tag, "onReceivedHttpError, error: ${errorResponse?.statusCode}, errorResponse: $errorResponse")
            }
        }
    }

    private val wchClient by lazy {
        object : WebChromeClient() {
            /**
             * For one page load with progress 10, 60, 100, the first event shows the indicator and
             * clears the flag, 60 does nothing, and 100 hides it and sets the flag again. A load
             * that reports 100 in its first event shows and hides in the same call.
             */
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (shouldShowProgress) {
                    shouldShowProgress = false
                    showProgress()
                }

                if (newProgress == 100) {
                    hideProgress()
                    shouldShowProgress = true
                }
            }
        }
    }

    /**
     * Only an exact match is the status URL, so one with a query string or trailing slash is not
     * caught. Other URLs are loaded into this same WebView here, so both cases return true.
     */
    private fun handleRedirectUrl(url: String?): Boolean {
        val shouldLeaveCurrentWebView = "https://site/widget/status" == url
        Log.d(_tag, "shouldOverrideUrlLoading, url: $url, shouldLeaveCurrentWebView: $shouldLeaveCurrentWebView")

        if (shouldLeaveCurrentWebView) {
            // pops the whole back stack
            fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The transaction comes from the same manager after the pop and is not added to the
            // back stack, so order history is left alone in the container.
            val transaction = fragmentManager?.beginTransaction()
            if (transaction != null) {
                // getInt yields 0 for a missing key, so the order id falls back to 0 both when the
                // key is missing and when arguments is null.
                val orderId = arguments?.getInt(ARG_PARAM_ORDER_ID) ?: 0
                transaction.replace(
                    R.id.container,
                    OrderHistoryHostFragment.newInstance(true, orderId)
                ).commit()
            }
        } else {
            webView.loadUrl(url!!)
        }

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tds, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString(ARG_PARAM_URL) ?: ""
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptEnabled = true
        // The clients are attached before loadUrl, so the first page's redirects and progress are
        // already handled.
        webView.webViewClient = wvClient
        webView.webChromeClient = wchClient
        webView.loadUrl(url)
    }

    /**
     * Both methods delegate to activity-level helpers, so the indicator shown belongs to the host
     * activity, not to this fragment's layout.
     */
    override fun hideProgress() {
        hideProgressInActivity()
    }

    override fun showProgress() {
        showProgressInActivity()
    }

    companion object {
        const val ARG_PARAM_URL = "paramUrl"
        const val ARG_PARAM_ORDER_ID = "paramOrderId"

        /**
         * These keys must match the ones read in onViewCreated and handleRedirectUrl; the order id
         * travels with the fragment so the status redirect can open that order's history.
         */
        fun newInstance(url: String, orderId: Int) =
            TdsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM_URL, url)
                    putInt(ARG_PARAM_ORDER_ID, orderId)
                }
            }
    }
}
