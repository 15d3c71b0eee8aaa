/*
 * Chrome client for HomePageFragment web views. It shows JavaScript alerts through the activity's
 * dialog, widens the fragment's progress bar as a page loads, and stores the page title on the
 * fragment for sharing.
 */
package ak.im.ui.fragment

import ak.im.ui.activity.MainActivity
import ak.im.utils.DisplayUtil
import ak.im.utils.Logger
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout

class FragmentWebChromeClient(

    internal val owner: HomePageFragment, private val url: String) : WebChromeClient() {

    /**
     * Returning true means the alert is handled here. The page's script stays blocked until one of
     * the two listeners confirms the JsResult.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        (owner.activity as MainActivity).iBaseActivity.showAlertDialog(message, JsAlertPositiveListener(this, result), JsAlertNegativeListener(this, result))
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Width scales with progress across the whole screen, so 50 on a 1080 px wide screen gives
        // 540 px.
        val progressWidth = (newProgress / 100.0f * DisplayUtil.screenWidth()).toInt()
        val params = owner.progressBar!!.layoutParams as LinearLayout.LayoutParams
        params.width = progressWidth
        owner.progressBar!!.layoutParams = params
    }

    override fun onReceivedTitle(view: WebView?, title: String) {
        super.onReceivedTitle(view, title)
        Logger.d(owner.TAG, "refresh page title: $title")
        owner.mTitle = title
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return false
    }
}
