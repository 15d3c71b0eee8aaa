package ak.im.ui.activity

import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide

import io.reactivex.functions.Function

/**
 * Fetches the server's login background (runs off the main thread).
 */
class LoginPageUrlMapper(private val activity: AKeyLauncherActivity) : Function<String, Drawable> {
    override fun apply(url: String): Drawable {
        return Glide.with(activity.applicationContext).load(url).submit().get()
    }
}
