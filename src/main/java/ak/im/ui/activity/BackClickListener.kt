package ak.im.ui.activity

import android.view.View

/**
 * Leaves the country picker without a choice.
 */
class BackClickListener(private val activity: SelectCountryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
