package ak.im.ui.activity

import ak.im.R
import ak.im.ui.activity.settings.PasscodeActivity
import ak.im.utils.Logger

import android.content.Intent

import io.reactivex.functions.Consumer

/**
 * The certificate login cannot start: without a PIN the PIN page is opened (its answer comes back
 * as request 46), otherwise the reason is shown.
 */
class CaLoginErrorConsumer(private val activity: AKeyLauncherActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.w("AKeyLauncherActivity", "ca login failed:" + e.message)
        if (e is CaPrepareMapper.NoPinException) {
            val intent = Intent(activity, PasscodeActivity::class.java)
            intent.putExtra("verify_type_key", 256)
            activity.startActivityForResult(intent, 46)
            return
        }
        activity.showToast(activity.getString(R.string.login_with_ca) + ": " + (e.message ?: activity.getString(R.string.unkown_error)))
    }
}
