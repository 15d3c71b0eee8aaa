package ak.im.ui.activity

import android.content.DialogInterface

/**
 * After a failed login's dialog the login form is usable again.
 */
class LoginResultDismissListener(private val activity: AKeyLauncherActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.hideLoginAnimation()
        activity.enableLoginView()
        activity.displayLoginView()
    }
}
