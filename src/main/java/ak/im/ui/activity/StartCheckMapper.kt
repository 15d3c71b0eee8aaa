package ak.im.ui.activity

import ak.im.modules.launch.LaunchModeEnum
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.EnterpriseManager

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * What the launcher shows when no credentials are stored: the logo screen while no enterprise is
 * chosen, otherwise the login form, after the chosen server's config was fetched again so the
 * form offers what the server supports (sign-up, SMS).
 */
class StartCheckMapper(private val activity: AKeyLauncherActivity) : Function<String, ObservableSource<LaunchModeEnum>> {
    override fun apply(t: String): ObservableSource<LaunchModeEnum> {
        val address = EnterpriseManager.getInstance().currentEnterpriseInfo?.serverAddress
        if (address.isNullOrEmpty()) {
            return Observable.just(LaunchModeEnum.NO_SERVER_INFO)
        }
        return AppConfigManager.getInstance().startDiscover(address, true, false)
                .map { LaunchModeEnum.MANUAL_LOGIN }
    }
}
