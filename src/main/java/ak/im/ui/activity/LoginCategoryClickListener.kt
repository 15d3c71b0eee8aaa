package ak.im.ui.activity

import android.view.View

/**
 * Switches the login between phone number (1) and account name or ID (2).
 */
class LoginCategoryClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val presenter = activity.loginPresenter ?: return
        presenter.selectLoginCategory(if (presenter.loginCategory == 1) 2 else 1)
    }
}
