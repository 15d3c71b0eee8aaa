package ak.im.ui.activity

import kotlinx.android.synthetic.main.activity_akey_launcher.*

/**
 * Keeps the login button above the soft keyboard: the form moves up by as much as the keyboard
 * covers of it, and back when the keyboard closes.
 */
class SoftKeyboardListener(private val activity: AKeyLauncherActivity) : IBaseActivity.OnSoftKeyboardChangeListener {
    override fun keyboardShown(height: Int) {
        val location = IntArray(2)
        activity.realLogin.getLocationOnScreen(location)
        val buttonBottom = location[1] + activity.realLogin.height - activity.loginLayout.translationY
        val visibleBottom = activity.window.decorView.height - height
        val covered = buttonBottom - visibleBottom
        activity.loginLayout.translationY = if (covered > 0) -covered else 0f
    }

    override fun keyboardHidden(height: Int) {
        activity.loginLayout.translationY = 0f
    }
}
