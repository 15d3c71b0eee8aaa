/*
 * Opens the image chooser dialog on the fragment's host activity when clicked, so the user can
 * pick a new avatar.
 */
package ak.h.c.jct

import ak.im.utils.ActivityUtils
import android.view.View

/**
 * 更改头像选取图片解耦类
 *
 * @property owner JCTFragment 循环引用类
 */
internal class ChooseImageClickListener(private val owner: JCTFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        ActivityUtils.showDialogChooseImage(owner.iBaseActivity)
    }
}
