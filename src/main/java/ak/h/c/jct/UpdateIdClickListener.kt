/*
 * Confirm handler for the ID card hint dialog: it dismisses the dialog on the host activity, then
 * opens the Flutter ID update page.
 */
package ak.h.c.jct

import android.view.View

/**
 * 更新身份证信息界面点击监听
 */
internal class UpdateIdClickListener(private val holder: IdCardCheckCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.owner.apply {
            iBaseActivity.dismissAlertDialog()
            openFlutterPage("aKeyChat://flutter/UpdateIdPage")
        }
    }
}
