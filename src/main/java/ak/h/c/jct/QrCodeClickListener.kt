package ak.h.c.jct

import app.im.module.User
import ak.im.utils.ActivityUtils
import android.view.View

/**
 * 二维码分享解耦类
 *
 * @property user User 用户
 * @property owner JCTFragment 循环引用类
 */
internal class QrCodeClickListener(private val user: User, private val owner: JCTFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Opens the QR code screen of type "userinfo" for the user's name and akeyId.
        ActivityUtils.startQRCodeActivity(owner.activity, "userinfo", user.name, user.akeyId)
    }
}
