/*
 * Error consumer of the fortune load pipeline: it logs the message and turns the page into its
 * empty state.
 */
package ak.im.ui.fragment

import ak.R
import ak.im.utils.Logger
import android.view.View
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.functions.Consumer

/**
 * A failed fortune query ends the pull-to-refresh and shows the empty view.
 */
class FortuneErrorHandler(private val owner: FortuneFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger.w(owner.TAG, "load fortune failed:" + e.message)
        // Once the fragment's view is gone there is nothing left to update, so only the log
        // remains.
        val view = owner.view ?: return
        view.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)?.setRefreshing(false)
        view.findViewById<TextView>(R.id.mTVEmpty)?.visibility = View.VISIBLE
    }
}
