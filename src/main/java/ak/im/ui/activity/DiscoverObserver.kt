package ak.im.ui.activity

import ak.im.sdk.manager.EnterpriseManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.utils.Logger
import ak.rx.BaseObserver

import app.im.module.ServerConfig

/**
 * Makes the server found at address the enterprise to log in to, unless one was chosen in the
 * meantime. Choosing it tells the launcher (ChooseEnterpriseEvent), which starts again.
 */
class DiscoverObserver(private val address: String) : BaseObserver<ServerConfig>() {
    override fun onNext(sc: ServerConfig) {
        if (EnterpriseManager.getInstance().currentEnterpriseInfo != null) {
            Logger.i(TAG, "enterprise chosen meanwhile, keep it")
            return
        }
        val info = OrganizationManager.getInstance().parseEnterpriseInfo(sc, address)
        OrganizationManager.getInstance().chooseEnterprise(info)
    }

    override fun onError(e: Throwable) {
        Logger.w(TAG, "discover $address failed:" + e.message)
    }

    companion object {
        private const val TAG = "AKeyLauncherActivity"
    }
}
