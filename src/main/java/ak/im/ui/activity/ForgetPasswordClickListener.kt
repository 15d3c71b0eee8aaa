package ak.im.ui.activity

import ak.flutter.FlutterRouter
import ak.im.sdk.manager.AppConfigManager

import android.os.Bundle
import android.view.View

/**
 * Opens the password reset page (by SMS code), on the server the launcher logs in to, as the
 * sign-up page is opened.
 */
class ForgetPasswordClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val b = Bundle()
        b.putString("baseUrlKey", AppConfigManager.getInstance().server.getmJCTBaseUrl())
        FlutterRouter.openPageByUrl(activity, "aKeyChat://flutter/ResetPasswordPage", b)
    }
}
