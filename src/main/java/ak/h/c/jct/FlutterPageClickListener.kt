/*
 * Reads a ModuleEntry from the clicked view's tag and opens its Flutter route; views without such
 * a tag do nothing.
 */
package ak.h.c.jct

import app.im.module.ModuleEntry
import android.view.View

/**
 * 进入flutter页面解耦类
 *
 * @property owner JCTFragment 循环引用类
 */
internal class FlutterPageClickListener(private val owner: JCTFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        (v.tag as? ModuleEntry)?.also { owner.openFlutterPage(it.route) }
    }
}
