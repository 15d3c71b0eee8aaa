package ak.im.ui.activity

import android.view.View

/**
 * The login button of the logo screen (no server known yet): shows the login form.
 */
class FakeLoginClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.displayLoginView()
    }
}
