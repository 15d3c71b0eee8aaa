package ak.im.ui.activity

import ak.im.utils.Logger

import io.reactivex.functions.Consumer

/**
 * The splash image could not be fetched: the bundled background stays.
 */
object StartupPageErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.w("AKeyLauncherActivity", "load startup page failed:" + e.message)
    }
}
