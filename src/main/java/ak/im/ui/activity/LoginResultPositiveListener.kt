package ak.im.ui.activity

import im.smack.LoginResultEvent

import android.view.View

/**
 * OK on a failed login's dialog: a refused password is cleared so it is typed again.
 */
class LoginResultPositiveListener(private val activity: AKeyLauncherActivity,
                                  private val errorCode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (errorCode == LoginResultEvent.AUTH_FAILED) {
            activity.clearPwd()
        }
    }
}
