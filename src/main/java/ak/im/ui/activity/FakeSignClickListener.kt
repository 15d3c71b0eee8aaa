package ak.im.ui.activity

import android.view.View

/**
 * The sign-up button of the logo screen.
 */
class FakeSignClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openSignUpPage()
    }
}
