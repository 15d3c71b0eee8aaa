package ak.im.ui.fragment

import com.baoyz.widget.PullRefreshLayout

/**
 * Pulling the fortune page down loads it again.
 */
class RefreshListener(private val owner: FortuneFragment) : PullRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        owner.loadFortuneData()
    }
}
