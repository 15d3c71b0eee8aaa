package ak.im.ui.activity

import android.view.View

/**
 * The certificate login button: the typed account and password, signed with the device's
 * certificate.
 */
class CaLoginClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startLoginByType("login_with_ca")
    }
}
