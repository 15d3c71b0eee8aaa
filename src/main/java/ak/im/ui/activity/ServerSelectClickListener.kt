package ak.im.ui.activity

import android.content.Intent
import android.view.View

/**
 * The server icon: opens the server choice (by enterprise ID or by scanning the server's QR code).
 */
class ServerSelectClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.startActivity(Intent(activity, ChooseEnterpriseActivity::class.java))
    }
}
