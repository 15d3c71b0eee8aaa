/*
 * Negative button of a page's JavaScript alert. Like the positive one, it dismisses the dialog and
 * confirms the JsResult, which unblocks the page's script.
 */
package ak.im.ui.fragment

import ak.im.ui.activity.MainActivity
import android.view.View
import android.webkit.JsResult

internal class JsAlertNegativeListener (private val owner: FragmentWebChromeClient, private val result: JsResult) : View.OnClickListener {

    override fun onClick(view: View?) {
        val activity = owner.owner.activity
        (activity as MainActivity).iBaseActivity.dismissAlertDialog()
        result.confirm()
    }

}
