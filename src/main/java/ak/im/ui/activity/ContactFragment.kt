/*
 * Friends are loaded off the main thread and shown in a ListView whose inner adapter reads the
 * friends list directly. Each handle method ignores its event and starts a full reload, tagged
 * with a reason for the log. A new reload disposes any earlier one still running, so only the
 * latest result reaches showContacts, and onDestroy disposes the last one.
 */
package ak.im.ui.activity

import ak.group.event.AddUserEvent
import ak.group.event.ComposedGroupAvatarEvent
import ak.group.event.ContactRefreshEvent
import ak.group.event.FriendSyncFinishEvent
import ak.group.event.GroupInfoChangedEvent
import ak.group.event.GroupRefreshEvent
import ak.group.event.UserDeleteEvent
import ak.group.event.UserInfoChangedEvent
import ak.im.R
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.fragment.LazyBaseFragment
import ak.im.utils.Logger
import app.im.module.User
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * My friends as UserManager holds them, sorted by name, under a head line with their number. The
 * main screen hands on every change of users and groups, and each reloads the list.
 */
class ContactFragment : LazyBaseFragment() {
    override var TAG: String = "ContactFragment"

    /**
     * It is written only in showContacts on the main thread, so it and the adapter's count change
     * together, right before notifyDataSetChanged.
     */
    private val friends = ArrayList<User>()
    private var adapter: ContactAdapter? = null
    private var listView: ListView? = null
    private var headView: TextView? = null
    private var emptyView: TextView? = null
    private var loadDisposable: Disposable? = null

    override fun getViewStubLayoutResource(): Int = R.layout.fragment_contact

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        listView = view?.findViewById(R.id.lv_contact)
        headView = view?.findViewById(R.id.tv_contact_head)
        emptyView = view?.findViewById(R.id.tv_contact_empty)
        adapter = ContactAdapter()
        listView?.adapter = adapter
        // This first load catches up on any events that arrived before the views existed, since
        // those returned early.
        loadContacts("view-inflated")
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDisposable?.dispose()
    }

    fun scrollToHead() {
        listView?.setSelection(0)
    }

    fun refreshHead() {
        // The count is filled into x_contacts, e.g. 12 friends give 12; called before any load it
        // shows 0.
        headView?.text = getString(R.string.x_contacts, friends.size)
    }

    fun handleComposedGroupAvatarEvent(event: ComposedGroupAvatarEvent) {
        loadContacts("group-avatar-composed")
    }

    fun handleGroupInfoChanged(event: GroupInfoChangedEvent) {
        loadContacts("group-info-changed")
    }

    fun handleGroupRefreshEvent(event: GroupRefreshEvent) {
        loadContacts("group-refresh")
    }

    fun handleUserInfoChangedEvent(event: UserInfoChangedEvent) {
        loadContacts("user-info-changed")
    }

    fun handleAddUserEvent(event: AddUserEvent) {
        loadContacts("user-added")
    }

    fun handleUserDeleteEvent(event: UserDeleteEvent) {
        loadContacts("user-deleted")
    }

    fun handleFriendSyncFinishEvent(event: FriendSyncFinishEvent) {
        loadContacts("friend-sync-finished")
    }

    fun refreshContact(event: ContactRefreshEvent) {
        loadContacts("contact-refresh")
    }

    /**
     * The list is only drawn once the page was shown; until then nothing is loaded.
     */
    private fun loadContacts(reason: String) {
        // The adapter is set only once the stub layout is inflated, so null here means there are
        // no views to fill yet.
        if (adapter == null) {
            return
        }
        Logger.i(TAG, "load contacts for $reason")
        // Dropping the previous load keeps an older, slower query from overwriting a newer result.
        loadDisposable?.dispose()
        loadDisposable = Observable.fromCallable {
            // sortedWith returns a new list, so the manager's list is not reordered. Users are
            // compared by sortLetters, then by displayName, with null taken as "". Two users under
            // "Z" are therefore ordered by name.
            UserManager.getInstance().friendList.sortedWith(compareBy({ it.sortLetters ?: "" }, { it.displayName ?: "" }))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showContacts(it) }, { Logger.w(TAG, "load contacts failed:" + it.message) })
    }

    private fun showContacts(list: List<User>) {
        friends.clear()
        friends.addAll(list)
        adapter?.notifyDataSetChanged()
        // The empty hint shows only when the loaded list has zero friends.
        emptyView?.visibility = if (friends.isEmpty()) View.VISIBLE else View.GONE
        refreshHead()
    }

    private inner class ContactAdapter : BaseAdapter() {
        override fun getCount(): Int = friends.size

        override fun getItem(position: Int): Any = friends[position]

        /**
         * The position is used as the ID, so IDs are not stable across reloads.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused, and both its name and avatar are rewritten, so no stale
            // user shows.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
            val user = friends[position]
            view.findViewById<TextView>(R.id.tv_contact_name)?.text = user.displayName
            AvatarManager.getInstance().displayUserAvatar(user, view.findViewById<ImageView>(R.id.iv_contact_avatar))
            return view
        }
    }
}
