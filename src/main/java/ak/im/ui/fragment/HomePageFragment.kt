/*
 * Hosts a stack of web views in one frame, starting from the configured home page url. addWebView
 * appends a url to mUrlList and a view on top of the frame. goBack removes the top view and the
 * last url together and never goes below one view. reloadHomePage clears both and starts over. The
 * web clients update title, url and load state here, and shareContent sends the latest title and
 * url.
 */
package ak.im.ui.fragment

import ak.R
import app.im.module.WebViewCallback
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.IBaseActivityDelegate
import ak.im.ui.view.AdvancedWebView
import ak.im.utils.Logger
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomePageFragment : LazyBaseFragment() {
    var mEmptyView: TextView? = null
    var mPullRefresh: PullRefreshLayout? = null
    var mTitle: String? = null
    var mUrl: String? = null
    var progressBar: View? = null
    var mWebViewFrame: FrameLayout? = null
    /**
     * Parallel to the frame's children: entry i is the url that opened child i, as long as only
     * addWebView, goBack and reloadHomePage change either.
     */
    internal val mUrlList = ArrayList<String>()
    private var childCount = 0
    override var TAG: String = "JCTHomePageFragment"

    @SuppressLint("SetJavaScriptEnabled")
    internal fun addWebView(url: String) {
        Logger.i(TAG, "add new web view in frame for url: $url")
        // The url is recorded before loading. A request for this same url is then let through
        // inside this view rather than stacking another one.
        mUrlList.add(url)
        val webView = AdvancedWebView(activity)
        val iBaseActivity = (activity as IBaseActivityDelegate).iBaseActivity
        // The name must match the one called by the scripts FragmentWebViewClient injects.
        webView.addJavascriptInterface(WebViewCallback(iBaseActivity), "androidWebViewClient")
        webView.setWebViewClient(FragmentWebViewClient(this, url))
        webView.setWebChromeClient(FragmentWebChromeClient(this, url))
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.setDownloadListener(FragmentDownloadListener(this, url))
        webView.loadUrl(url)
        mWebViewFrame?.addView(webView)
        // Filling the frame, the newest view covers all earlier ones.
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    internal fun openInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun getViewStubLayoutResource(): Int {
        return R.layout.fragment_home_page
    }

    fun goBack() {
        // Reads the real child count. With 3 views it removes child 2 and the last url, leaving 2.
        // With 1 it does nothing.
        childCount = mWebViewFrame!!.childCount
        Logger.i(TAG, "current child web view $childCount, url list $mUrlList")
        val count = childCount
        if (count > 1) {
            mWebViewFrame?.removeViewAt(count - 1)
            mUrlList.removeAt(mUrlList.size - 1)
        } else {
            Logger.i(TAG, "on the bottom url, do not go back.")
        }
    }

    fun invokeNativeGoBack() {
        // goBack changes views, so it is posted to the UI thread. Callers on other threads, such
        // as a JavaScript bridge, can use this.
        doAsync { uiThread { goBack() } }
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        mEmptyView = view?.findViewById<TextView>(R.id.mTVEmpty)
        mPullRefresh = view?.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)
        mPullRefresh?.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL)
        // Pull to refresh stays off; the web client still calls setRefreshing(false) when a page
        // finishes.
        mPullRefresh?.setEnabled(false)
        progressBar = view?.findViewById<View>(R.id.progress)
        mWebViewFrame = view?.findViewById<FrameLayout>(R.id.webViewFrame)
        reloadHomePage()
    }

    fun reloadHomePage() {
        val homeUrl = AppConfigManager.getInstance().getServer().getmJCTHomePageUrl()
        Logger.d(TAG, "reload homepage: $homeUrl")
        mEmptyView?.setVisibility(View.GONE)
        mWebViewFrame?.setVisibility(View.VISIBLE)
        mWebViewFrame?.removeAllViews()
        mUrlList.clear()
        addWebView(homeUrl)
    }

    fun shareContent() {
        Logger.d(TAG, "share web content $mTitle, url $mUrl")
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle)
        // The shared text is the title, a space and the url. A null title or url appears as
        // "null".
        intent.putExtra(Intent.EXTRA_TEXT, mTitle + " " + mUrl)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mActivity.startActivity(Intent.createChooser(intent, "请选择分享的目标应用"))
    }

    override fun afterSecurityChanged() {}
}
