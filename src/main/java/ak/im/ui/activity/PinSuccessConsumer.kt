package ak.im.ui.activity

import io.reactivex.functions.Consumer

/**
 * The PIN works: the certificate login goes on with it.
 */
class PinSuccessConsumer(private val activity: AKeyLauncherActivity) : Consumer<String> {
    override fun accept(pin: String) {
        activity.loginPresenter?.startLogin("login_with_ca")
    }
}
