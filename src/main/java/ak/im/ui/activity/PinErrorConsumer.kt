package ak.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.Logger

import io.reactivex.functions.Consumer

/**
 * The PIN does not work: it is forgotten and the reason shown.
 */
class PinErrorConsumer(private val activity: AKeyLauncherActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.w("AKeyLauncherActivity", "pin refused:" + e.message)
        activity.inputPin = ""
        AppConfigManager.getInstance().setJctPin(null)
        activity.showToast(activity.getString(R.string.login_with_ca) + ": " + (e.message ?: activity.getString(R.string.unkown_error)))
    }
}
