/*
 * Hosts a web view that loads the store address from the server config once the view stub is
 * inflated; when that address is empty, the web view is hidden and the empty text is shown
 * instead.
 */
package ak.im.ui.fragment

import ak.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.Logger
import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

/**
 * The points mall: the server's integral store page in a web view; without a store address the
 * empty view is shown.
 */
class PointsMallFragment : LazyBaseFragment() {
    override var TAG: String = "PointsMallFragment"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateViewAfterViewStubInflated(view: View?) {
        val webView = view?.findViewById<WebView>(R.id.wv_points_mall) ?: return
        val emptyView = view.findViewById<TextView>(R.id.tv_points_mall_empty)
        val url = AppConfigManager.getInstance().server.interalStoreUrl
        Logger.i(TAG, "load points mall:$url")
        if (url.isEmpty()) {
            webView.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            return
        }
        // The store page is run with JavaScript on, and a plain WebViewClient keeps link
        // navigation inside this web view instead of handing it to a browser.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }

    override fun getViewStubLayoutResource(): Int = R.layout.fragment_points_mall
}
