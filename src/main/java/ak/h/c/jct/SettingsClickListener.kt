/*
 * Starts SettingsActivity from the owning fragment when clicked, using the fragment's activity as
 * the Intent context.
 */
package ak.h.c.jct

import ak.im.ui.activity.settings.SettingsActivity
import android.content.Intent
import android.view.View

/**
 * 设置界面解耦类，用于进入设置界面
 *
 * @property owner JCTFragment 循环引用类
 */
internal class SettingsClickListener(private val owner: JCTFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.startActivity(Intent(owner.activity, SettingsActivity::class.java))
    }
}
