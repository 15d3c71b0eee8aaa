package ak.im.ui.activity

import android.view.View

/**
 * Exit on the upgrade dialog: the app closes, as Back on the launcher does.
 */
class UpgradeNegativeListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.exitApp()
    }
}
