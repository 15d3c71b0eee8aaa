package ak.im.ui.activity

import ak.im.ui.activity.settings.AboutAPPActivity

import android.content.Intent
import android.view.View

/**
 * OK on the upgrade dialog: the about page, checking for the new version.
 */
class UpgradePositiveListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(activity, AboutAPPActivity::class.java)
        intent.putExtra("purpose", "check_app_ver")
        activity.startActivity(intent)
    }
}
