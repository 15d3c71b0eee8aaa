package ak.im.ui.activity

import android.view.KeyEvent
import android.view.View

/**
 * Enter in the password field logs in, as the login button does.
 */
class PasswordKeyListener(private val activity: AKeyLauncherActivity) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false
        }
        // Down and up both are consumed; the login starts once, on up.
        if (event?.action == KeyEvent.ACTION_UP) {
            activity.startLoginByType("manual_login")
        }
        return true
    }
}
