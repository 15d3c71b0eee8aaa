package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager

import io.reactivex.functions.Consumer

/**
 * The certificate can sign: the PIN is kept for the signed logins (JCT) and the login starts.
 */
class CaLoginSuccessConsumer(private val activity: AKeyLauncherActivity) : Consumer<String> {
    override fun accept(pin: String) {
        activity.inputPin = pin
        AppConfigManager.getInstance().setJctPin(pin)
        activity.loginPresenter?.startLogin("login_with_ca")
    }
}
