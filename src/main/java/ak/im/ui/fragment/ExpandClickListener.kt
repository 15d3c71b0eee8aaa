package ak.im.ui.fragment

import ak.im.ui.activity.FortuneDetailActivity
import android.content.Intent
import android.view.View

/**
 * A tap on the points row opens the details of my points and coupons.
 */
class ExpandClickListener(private val owner: FortuneFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = owner.activity ?: return
        activity.startActivity(Intent(activity, FortuneDetailActivity::class.java))
    }
}
