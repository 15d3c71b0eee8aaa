/*
 * Success consumer of the fortune load pipeline: it swaps the empty state for the points row and
 * passes the data to the fragment to fill in the numbers.
 */
package ak.im.ui.fragment

import ak.R
import ak.im.modules.redpacket.FortuneData
import android.view.View
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.functions.Consumer

/**
 * Shows the loaded fortune and ends the pull-to-refresh.
 */
class FortuneSubscriber(private val owner: FortuneFragment) : Consumer<FortuneData> {
    override fun accept(data: FortuneData) {
        // A result that arrives after the view is gone is dropped.
        val view = owner.view ?: return
        view.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)?.setRefreshing(false)
        view.findViewById<TextView>(R.id.mTVEmpty)?.visibility = View.GONE
        view.findViewById<View>(R.id.mLLPoints)?.visibility = View.VISIBLE
        owner.refreshNumberView(data)
    }
}
