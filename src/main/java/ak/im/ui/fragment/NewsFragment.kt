/*
 * Lists the groups that carry announcement text. loadNews reads every group from GroupManager on
 * an io thread and keeps those whose news is not empty. On the main thread, showNews then replaces
 * the list that NewsAdapter reads and shows or hides the empty view. A load starts once the view
 * stub is inflated and again on each resume. Each new load disposes the previous subscription, so
 * an older result cannot overwrite a newer one.
 */
package ak.im.ui.fragment

import ak.R
import ak.im.sdk.manager.GroupManager
import ak.im.utils.Logger
import app.im.module.Group
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * News: the announcements of my groups, one row per group that has one. Reloaded each time the
 * page comes to the front.
 */
class NewsFragment : LazyBaseFragment() {
    override var TAG: String = "NewsFragment"

    /**
     * Backing list of NewsAdapter; only showNews changes it, and only on the main thread.
     */
    private val groups = ArrayList<Group>()
    private var adapter: NewsAdapter? = null
    private var listView: ListView? = null
    private var emptyView: TextView? = null
    private var loadDisposable: Disposable? = null

    override fun getViewStubLayoutResource(): Int = R.layout.fragment_news

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        listView = view?.findViewById(R.id.lv_news)
        emptyView = view?.findViewById(R.id.tv_news_empty)
        adapter = NewsAdapter()
        listView?.adapter = adapter
        loadNews()
    }

    override fun onResume() {
        super.onResume()
        loadNews()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDisposable?.dispose()
    }

    fun scrollToHead() {
        listView?.setSelection(0)
    }

    private fun loadNews() {
        // Until the stub is inflated there is no list or adapter to fill, so a resume that comes
        // first is skipped and onCreateViewAfterViewStubInflated does the first load.
        if (!mHasInflated) {
            return
        }
        loadDisposable?.dispose()
        loadDisposable = Observable.fromCallable { GroupManager.getInstance().allGroup.filter { !it.news.isNullOrEmpty() } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showNews(it) }, { Logger.w(TAG, "load news failed:" + it.message) })
    }

    private fun showNews(list: List<Group>) {
        groups.clear()
        groups.addAll(list)
        adapter?.notifyDataSetChanged()
        // An empty result, including having no groups at all, shows the empty text instead of a
        // blank list.
        emptyView?.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
    }

    private inner class NewsAdapter : BaseAdapter() {
        override fun getCount(): Int = groups.size

        override fun getItem(position: Int): Any = groups[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused as they are; both texts are set on every call, so no stale
            // text stays.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
            val group = groups[position]
            view.findViewById<TextView>(R.id.tv_news_title)?.text = group.nickName
            view.findViewById<TextView>(R.id.tv_news_content)?.text = group.news
            return view
        }
    }
}
