package ak.im.ui.activity

import android.view.View

/**
 * The sign-up link of the login form.
 */
class GotoSignUpClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openSignUpPage()
    }
}
