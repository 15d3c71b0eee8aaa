package ak.im.ui.activity

import android.content.DialogInterface

/**
 * The server refused this app version; once its dialog is gone the login form is usable again.
 */
class UpgradeDismissListener(private val activity: AKeyLauncherActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.hideLoginAnimation()
        activity.enableLoginView()
        activity.displayLoginView()
    }
}
