/*
 * Lists the chat sessions in a ListView that reads rows. prepareSessionData rebuilds rows from the
 * database on an io thread, and showSessions swaps them in on the main thread. The view inflation,
 * onResume and the handle methods all call prepareSessionData, and each call disposes the previous
 * load, so only the latest result is shown. Each row pairs a SessionBean with a title taken from
 * the group or friend name, and a tap opens a page chosen by the session's chat type.
 */
package ak.im.ui.activity

import ak.database.DatabaseHelper
import ak.group.event.BotEvent
import ak.group.event.ChannelEvent
import ak.group.event.ComposedGroupAvatarEvent
import ak.group.event.LicenseChangedEvent
import ak.group.event.NetChangeEvent
import ak.group.event.SessionDeleteEvent
import ak.group.event.SetAllMessageEvent
import ak.im.R
import ak.im.helper.NetworkUtils
import ak.im.modules.mimotalk.MimoTalkManager
import ak.im.sdk.manager.AKSessionManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.session.SessionBuilder
import ak.im.ui.fragment.LazyBaseFragment
import ak.im.utils.ActivityUtils
import ak.im.utils.Logger
import ak.im.utils.TimeUtils
import app.im.module.SessionBean
import android.content.Intent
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
 * The chat sessions (msg_session, the table of AKSessionManager) with their last message and
 * unread count, newest first. The main screen asks for a reload whenever messages or sessions
 * change; each load also sets the unread badge of the bottom tab.
 */
class SessionFragment : LazyBaseFragment() {
    override var TAG: String = "SessionFragment"

    /**
     * The adapter reads this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    private val rows = ArrayList<SessionRow>()
    private var adapter: SessionAdapter? = null
    private var listView: ListView? = null
    private var emptyView: TextView? = null
    private var netHint: TextView? = null
    private var loadDisposable: Disposable? = null

    override fun getViewStubLayoutResource(): Int = R.layout.fragment_session

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        listView = view?.findViewById(R.id.lv_session)
        emptyView = view?.findViewById(R.id.tv_session_empty)
        netHint = view?.findViewById(R.id.tv_session_net_hint)
        adapter = SessionAdapter()
        listView?.adapter = adapter
        // position indexes rows directly. This holds because getCount is rows.size and rows only
        // change in showSessions, which notifies the adapter right after.
        listView?.setOnItemClickListener { _, _, position, _ -> openSession(rows[position].bean) }
        refreshNetHint()
        prepareSessionData("view-inflated")
    }

    override fun onResume() {
        super.onResume()
        prepareSessionData("resume")
    }

    /**
     * Disposing here keeps a pending load from calling showSessions after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadDisposable?.dispose()
    }

    /**
     * Reloads the sessions; reason only tells the log why. A load still running is dropped.
     */
    fun prepareSessionData(reason: String) {
        Logger.i(TAG, "prepare session data for $reason")
        loadDisposable?.dispose()
        // Reads the sessions and the total unread count in the same background call, so the rows
        // and the tab badge arrive together. On failure the error is only logged, and the list
        // keeps its previous rows.
        loadDisposable = Observable.fromCallable { SessionList(loadSessions(), AKSessionManager.getInstance().totalUnread) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showSessions(it) }, { Logger.w(TAG, "load sessions failed:" + it.message) })
    }

    fun scrollToFirstUnRead() {
        // Finds the first row with unread messages. indexOfFirst gives -1 when none has any, and
        // then nothing scrolls.
        val index = rows.indexOfFirst { it.bean.unreadCount > 0 }
        if (index >= 0) {
            listView?.setSelection(index)
        }
    }

    fun scrollToHead() {
        listView?.setSelection(0)
    }

    fun handleLicenseChanged(event: LicenseChangedEvent) {
        prepareSessionData("license-changed")
    }

    fun handleSetAllMessageEvent(event: SetAllMessageEvent) {
        prepareSessionData("all-message-read")
    }

    /**
     * A network change only updates the hint line; it starts no reload.
     */
    fun handleNetChangeEvent(event: NetChangeEvent) {
        refreshNetHint()
    }

    fun handleSatelliteDeviceConnectStateEvent(state: String) {
        prepareSessionData(state)
    }

    fun handleGroupAvatarComposeCompleteEvent(event: ComposedGroupAvatarEvent) {
        prepareSessionData("group-avatar-composed")
    }

    fun handleSessionDeleteEvent(event: SessionDeleteEvent) {
        prepareSessionData("session-deleted")
    }

    fun handleChannelEvent(event: ChannelEvent) {
        prepareSessionData("channel-changed")
    }

    fun handleBotEvent(event: BotEvent) {
        prepareSessionData("bot-changed")
    }

    /**
     * The notification session opens the notification list, the approval notices the apply screen,
     * any other session its chat.
     */
    private fun openSession(bean: SessionBean) {
        // For any type but the two special ones, the else branch starts the chat and returns from
        // openSession, so startActivity below only runs for the notification and approval pages.
        val page = when (bean.chatType) {
            "session_type_notification" -> NotificationListActivity::class.java
            "approval_notice" -> WorkflowApplyActivity::class.java
            else -> return ActivityUtils.startChatActivity(activity, bean.with, null, bean.chatType, null)
        }
        startActivity(Intent(activity, page))
    }

    private fun refreshNetHint() {
        // The hint shows while isNetWorkAvailableInPhysical reports no network.
        netHint?.visibility = if (NetworkUtils.isNetWorkAvailableInPhysical()) View.GONE else View.VISIBLE
    }

    private fun showSessions(list: SessionList) {
        (activity as? MainActivity)?.setMessagePaoPao(list.unread)
        // Clearing, refilling and notifying happen in one main-thread step, so the adapter never
        // draws a half-filled list.
        rows.clear()
        rows.addAll(list.rows)
        adapter?.notifyDataSetChanged()
        // The empty text shows only when the load gave no rows at all.
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Each session with the newest message stored for its peer.
     */
    private fun loadSessions(): List<SessionRow> {
        // With no database helper the load gives no rows. showSessions then shows the empty text
        // and still sets the badge from totalUnread.
        val helper = DatabaseHelper.getDataBaseHelper() ?: return emptyList()
        // The mapper reads the column aliases of SESSION_SQL (w, ct, un, content, ts, dir), so
        // renaming an alias there means renaming it here too. A null query result also gives an
        // empty list.
        val beans = helper.queryForList(DatabaseHelper.RowMapper { c, _ ->
            SessionBean().apply {
                with = c.getString(c.getColumnIndex("w"))
                chatType = c.getString(c.getColumnIndex("ct"))
                unreadCount = c.getInt(c.getColumnIndex("un"))
                content = c.getString(c.getColumnIndex("content"))
                timestamp = c.getString(c.getColumnIndex("ts"))
                dir = c.getString(c.getColumnIndex("dir"))
            }
        }, SESSION_SQL, null) ?: return emptyList()
        // the assistant always has its entry, my satellite link one while it is connected
        UserManager.getInstance().getFriend("customerservice", null)?.jid?.takeIf { jid -> beans.none { it.with == jid } }
                ?.let { beans.add(SessionBuilder.newAKAssistantChatBean(it)) }
        // The satellite entry goes in at index 0, so it comes first whatever its time. The
        // assistant entry is appended last, and only when that friend exists and no row already
        // has its jid.
        if (MimoTalkManager.obtainInstance().isSatelliteConnected) beans.add(0, SessionBuilder.newMySatelliteChatBean())
        // Titles are resolved here on the io thread, so getView calls no managers while the list
        // scrolls.
        return beans.map { SessionRow(it, titleOf(it)) }
    }

    private fun titleOf(bean: SessionBean): String {
        // A session with no peer gets an empty title.
        val with = bean.with ?: return ""
        val name = UserManager.getNameByStrJid(with)
        // A group shows its group nickName and a single chat the friend's displayName. Either
        // falls back to the jid's name when the lookup gives null, and other types always show
        // that name.
        return when (bean.chatType) {
            "group" -> GroupManager.getInstance().getGroupBySimpleName(name)?.nickName ?: name
            "single" -> UserManager.getInstance().getFriend(with, null)?.displayName ?: name
            else -> name
        }
    }

    private class SessionRow(val bean: SessionBean, val title: String)

    private class SessionList(val rows: List<SessionRow>, val unread: Int)

    private inner class SessionAdapter : BaseAdapter() {
        override fun getCount(): Int = rows.size

        override fun getItem(position: Int): Any = rows[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is reused. Every field, including the unread badge's visibility,
            // is set on each call, so old values never carry over.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_session, parent, false)
            val row = rows[position]
            view.findViewById<TextView>(R.id.tv_session_name)?.text = row.title
            view.findViewById<TextView>(R.id.tv_session_content)?.text = row.bean.content ?: ""
            view.findViewById<TextView>(R.id.tv_session_time)?.text = TimeUtils.getDisplayTime(parent.context, row.bean.timestamp)
            view.findViewById<TextView>(R.id.tv_session_unread)?.apply {
                if (row.bean.unreadCount > 0) {
                    visibility = View.VISIBLE
                    // A count of 99 shows "99", while 100 or more shows "99+".
                    text = if (row.bean.unreadCount > 99) "99+" else row.bean.unreadCount.toString()
                } else {
                    visibility = View.GONE
                }
            }
            return view
        }
    }

    /**
     * The subquery picks one message id per session: the newest by timestamp of that peer's
     * history. The LEFT JOIN keeps sessions for which it finds none.
     */
    companion object {
        /**
         * The session's type is its own, or that of its newest message while the session has none
         * yet; sessions without messages come last.
         */
        private const val SESSION_SQL = "SELECT s.\"with\" AS w, COALESCE(NULLIF(s.chat_type, ''), m.chatType) AS ct," +
                " s.unread AS un, m.content AS content, m.timestamp AS ts, m.dir AS dir" +
                " FROM msg_session s LEFT JOIN im_msg_his m ON m._id = (SELECT h._id FROM im_msg_his h" +
                " WHERE h.\"with\" = s.\"with\" ORDER BY h.timestamp DESC LIMIT 1)" +
                " ORDER BY m.timestamp DESC"
    }
}
