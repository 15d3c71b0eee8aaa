package ak.im.ui.activity

import android.content.Intent
import android.view.View

/**
 * Opens the country picker; its answer comes back to the launcher as request 25.
 */
class CountryCodeClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivityForResult(Intent(activity, SelectCountryActivity::class.java), 25)
    }
}
