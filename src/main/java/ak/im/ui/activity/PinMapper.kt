package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager

import io.reactivex.functions.Function

/**
 * Tries the PIN the user entered (off the main thread): the typed password must be signable with
 * the certificate's key behind it.
 */
class PinMapper(private val activity: AKeyLauncherActivity) : Function<String, String> {
    override fun apply(pin: String): String {
        val cfg = AppConfigManager.getInstance()
        cfg.plainPassword = activity.getPassword()
        if (cfg.signLocalPlainPasswordWithCFCA(activity, pin).isEmpty()) {
            throw IllegalStateException("the certificate could not sign with this PIN")
        }
        return pin
    }
}
