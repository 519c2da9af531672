// Stand-in for delight-im Android-AdvancedWebView im.delight.android.webview.AdvancedWebView: a plain
// android.webkit.WebView (clients, settings and loading are WebView's own) with the lifecycle
// forwarding the app calls: onResume/onPause also resume/pause the timers, onDestroy detaches and
// destroys the view.
package im.delight.android.webview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView

class AdvancedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    override fun onResume() {
        super.onResume()
        resumeTimers()
    }

    override fun onPause() {
        pauseTimers()
        super.onPause()
    }

    fun onDestroy() {
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }
}
