package ak.im.ui.activity

import android.view.View

/**
 * The server icon: chooses the server by scanning its QR code.
 */
class ServerSelectClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.clickScan(v)
    }
}
