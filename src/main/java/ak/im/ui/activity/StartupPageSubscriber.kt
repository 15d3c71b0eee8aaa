package ak.im.ui.activity

import ak.extension.ViewUtils

import android.graphics.drawable.Drawable

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_akey_launcher.*

/**
 * Shows the server's splash image in place of the logo and slogan.
 */
class StartupPageSubscriber(private val activity: AKeyLauncherActivity) : Consumer<Drawable> {
    override fun accept(drawable: Drawable) {
        activity.useConfigedBG = true
        activity.launcherBG.setImageDrawable(drawable)
        ViewUtils.gone(activity.logoLayout)
        ViewUtils.gone(activity.sloganTV)
    }
}
