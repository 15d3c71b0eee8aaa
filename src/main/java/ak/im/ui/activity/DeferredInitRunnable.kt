package ak.im.ui.activity

import ak.im.sdk.manager.UpgradeManager

/**
 * Work of the start that can wait until the launcher is on screen: the automatic check for a new
 * app version, which the launcher shows when it comes (NewAppVersionEvent).
 */
class DeferredInitRunnable(private val activity: AKeyLauncherActivity) : Runnable {
    override fun run() {
        if (activity.isFinishing) {
            return
        }
        UpgradeManager.getSingleton().startCheckUpgradeTask(false, null)
    }
}
