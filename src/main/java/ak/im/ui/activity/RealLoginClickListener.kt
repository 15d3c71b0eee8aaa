package ak.im.ui.activity

import android.view.View

/**
 * The login button: logs in with the typed account and password.
 */
class RealLoginClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startLoginByType("manual_login")
    }
}
