/*
 * Tracks page loading for a HomePageFragment and redirects navigation. Any link whose url is not
 * yet in the fragment's url list opens as a new web view stacked on top, instead of replacing the
 * current page. After each page finishes, scripts route the page's back actions to the native
 * bridge so the top view can be popped.
 */
package ak.im.ui.fragment

import ak.im.utils.Logger
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class FragmentWebViewClient(

    private val owner: HomePageFragment,
    private val url: String) : WebViewClient() {

    //用javascript处理mui.back事件和window.history.back事件
    override fun onPageFinished(view: WebView?, url: String?) {
        Logger.i(owner.TAG, "onPageFinished: $url")
        super.onPageFinished(view, url)
        owner.mPullRefresh?.setRefreshing(false)
        owner.progressBar?.visibility = View.GONE
        // These scripts replace mui.back, history.back and history.go(-1) with calls to
        // androidWebViewClient.nativeGoBack, the interface name registered in addWebView. Each
        // load starts a fresh window, so they are injected on every page finish. history.go with
        // any other index does nothing.
        view?.loadUrl("javascript:(function() {" +
                "  mui.back = function(event) {" +
                "     androidWebViewClient.nativeGoBack();" +
                "    }" +
                "})()")
        view?.loadUrl("javascript:(function() {" +
                "  window.history.back = function() {" +
                "     androidWebViewClient.nativeGoBack();" +
                "    }" +
                "})()")
        view?.loadUrl("javascript:(function() {" +
                "  window.history.go = function(index) {" +
                "     if (index == -1) { androidWebViewClient.nativeGoBack(); }" +
                "    }" +
                "})()")
    }

    override fun onPageStarted(view: WebView?, url: String, bitmap: Bitmap?) {
        Logger.i(owner.TAG, "onPageStarted: $url")
        super.onPageStarted(view, url, bitmap)
        // mUrl keeps the latest started url, which shareContent sends with the title.
        owner.mUrl = url
        owner.progressBar?.visibility = View.VISIBLE
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String?) {
        // Hides the whole frame, so every stacked view, and shows the empty view. reloadHomePage
        // makes the frame visible again.
        owner.mWebViewFrame!!.visibility = View.GONE
        owner.mEmptyView?.visibility = View.VISIBLE
        owner.progressBar?.visibility = View.GONE
        super.onReceivedError(view, errorCode, description, failingUrl)
        Logger.w(owner.TAG, "web view load error, error code:$errorCode, desc:$description")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Logger.i(owner.TAG, "shouldOverrideUrlLoading old: " + url)
        // A url already in the list loads inside this view. A new one gets its own view: from the
        // home page, a link to A adds a view for A, and true keeps this view on the home page.
        if (url != null && !owner.mUrlList.contains(url)) {
            owner.addWebView(url)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Same rule as the overload above, reading the url from the request.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Logger.i(owner.TAG, "shouldOverrideUrlLoading new: " + request)
        val interceptUrl: Uri? = request?.url
        if (interceptUrl != null) {
            val url = interceptUrl.toString()
            if (!owner.mUrlList.contains(url)) {
                owner.addWebView(url)
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
