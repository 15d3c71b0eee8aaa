package ak.im.ui.activity

import ak.im.modules.launch.LaunchModeEnum
import ak.im.utils.Logger
import ak.rx.BaseObserver

/**
 * Shows what StartCheckMapper decided. When the server config could not be fetched, the login
 * form stays as it is.
 */
class StartCheckObserver(private val activity: AKeyLauncherActivity) : BaseObserver<LaunchModeEnum>() {
    override fun onNext(mode: LaunchModeEnum) {
        if (activity.isFinishing) {
            return
        }
        if (mode == LaunchModeEnum.MANUAL_LOGIN) {
            activity.displayLoginView()
            return
        }
        activity.hideLoginView()
        activity.handleLaunchMode(mode)
    }

    override fun onError(e: Throwable) {
        Logger.w("AKeyLauncherActivity", "start check failed:" + e.message)
    }
}
