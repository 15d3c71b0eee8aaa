package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager

import io.reactivex.functions.Function

/**
 * Readies a certificate login (off the main thread): the device must hold the user's certificate,
 * and the typed password must be signable with its key behind the PIN (the one entered, else the
 * stored one). Gives the PIN; NoPinException when there is none to try.
 */
class CaPrepareMapper(private val activity: AKeyLauncherActivity) : Function<String, String> {
    override fun apply(t: String): String {
        val cfg = AppConfigManager.getInstance()
        if (cfg.getCFCAInfo(activity) == null) {
            throw IllegalStateException("no certificate on this device")
        }
        val pin = activity.obtainPin().ifEmpty { cfg.jctPin ?: "" }
        if (pin.isEmpty()) {
            throw NoPinException()
        }
        cfg.plainPassword = activity.getPassword()
        if (cfg.signLocalPlainPasswordWithCFCA(activity, pin).isEmpty()) {
            throw IllegalStateException("the certificate could not sign")
        }
        return pin
    }

    class NoPinException : Exception("certificate PIN needed")
}
