package ak.im.ui.activity

import android.view.View

/**
 * Where the server does not switch to the main screen by itself, a tap on the background does.
 */
class LauncherBgClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.tryEnterMainActivity()
    }
}
