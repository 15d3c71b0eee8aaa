package ak.im.ui.activity

import ak.extension.ViewUtils
import ak.im.R
import ak.im.utils.Logger

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_akey_launcher.*

/**
 * The login background could not be fetched: the bundled one is shown, as when the server has
 * none.
 */
class LoginPageErrorHandler(private val activity: AKeyLauncherActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.w("AKeyLauncherActivity", "load login page failed:" + e.message)
        activity.useConfigedBG = false
        ViewUtils.gone(activity.logoLayout)
        ViewUtils.gone(activity.sloganTV)
        activity.launcherBG.setImageResource(R.drawable.bg_manual_login)
    }
}
