/*
 * Shows a grid of the external applications the server returns for this account, under the
 * workspace name from AppConfigManager. loadApps runs queryApps on an io thread over the XMPP
 * connection, and showApps then refills, on the main thread, the apps list that both AppAdapter
 * and the item click read. A load runs when the view stub is inflated and on each workspace or
 * workflow change event; the workspace event also refreshes the name. Any failure ends in an empty
 * grid.
 */
package ak.im.ui.fragment

import ak.R
import ak.group.event.WorkflowChangedEvent
import ak.group.event.WorkspaceChangedEvent
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XmppSessionManager
import ak.im.utils.ActivityUtils
import ak.im.utils.Logger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.asim.protobuf.Akeychat
import com.bumptech.glide.Glide
import im.smack.QueryExternalAppIQ
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The workspace: the applications the server offers this account (external applications), each
 * opened as a web page. Security changes reach it through LazyBaseFragment.
 */
class WorkspaceFragment : LazyBaseFragment() {
    override var TAG: String = "WorkspaceFragment"

    /**
     * Shared by the adapter and the click handler and indexed by grid position, so it is only
     * replaced on the main thread.
     */
    private val apps = ArrayList<Akeychat.ExternalApplication>()
    private var adapter: AppAdapter? = null
    private var nameView: TextView? = null
    private var emptyView: TextView? = null
    private var loadDisposable: Disposable? = null

    override fun getViewStubLayoutResource(): Int = R.layout.fragment_workspace

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        nameView = view?.findViewById(R.id.tv_workspace_name)
        emptyView = view?.findViewById(R.id.tv_workspace_empty)
        adapter = AppAdapter()
        view?.findViewById<GridView>(R.id.gv_workspace_app)?.apply {
            adapter = this@WorkspaceFragment.adapter
            // The click position maps straight into apps, the same list the adapter counts.
            setOnItemClickListener { _, _, position, _ -> openApp(apps[position]) }
        }
        refreshName()
        loadApps("view-inflated")
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDisposable?.dispose()
    }

    fun handleWorkspaceChangedEvent(event: WorkspaceChangedEvent) {
        refreshName()
        loadApps("workspace-changed")
    }

    fun handleWorkflowChangedEvent(event: WorkflowChangedEvent) {
        loadApps("workflow-changed")
    }

    private fun refreshName() {
        val context = context ?: return
        nameView?.text = AppConfigManager.getInstance().getWorkspaceName(context)
    }

    private fun openApp(app: Akeychat.ExternalApplication) {
        val activity = activity ?: return
        Logger.i(TAG, "open workspace app ${app.id}:${app.url}")
        ActivityUtils.startWebActivity(app.url, activity)
    }

    private fun loadApps(reason: String) {
        if (!mHasInflated) {
            // Events can arrive before the stub is inflated; then nothing is loaded, and the
            // inflate path does the first load.
            return
        }
        Logger.i(TAG, "load workspace apps for $reason")
        // Disposing the running query drops its result, so when triggers overlap only the latest
        // load updates the grid.
        loadDisposable?.dispose()
        loadDisposable = Observable.fromCallable { queryApps() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showApps(it) }, {
                    Logger.w(TAG, "load workspace apps failed:" + it.message)
                    // A failed query clears the grid and shows the empty text rather than keeping
                    // the earlier list.
                    showApps(emptyList())
                })
    }

    /**
     * Asks the server for the applications offered to Android clients.
     */
    private fun queryApps(): List<Akeychat.ExternalApplication> {
        // Without a connection the query fails at once, and the error ends in the error branch of
        // loadApps.
        val connection = XmppSessionManager.getInstance().getConnection()
                ?: throw IllegalStateException("not connected")
        val reply = connection.createStanzaCollectorAndSend(QueryExternalAppIQ(UserManager.getIQFromTo()))
                .nextResultOrThrow<QueryExternalAppIQ>()
        val response = reply.mResponse ?: throw IllegalStateException("no application list")
        // A non-zero return code means the server refused; its description becomes the error
        // message.
        if (response.result.returnCode != 0) {
            throw IllegalStateException(response.result.description)
        }
        return response.applicationsList
    }

    private fun showApps(list: List<Akeychat.ExternalApplication>) {
        apps.clear()
        apps.addAll(list)
        adapter?.notifyDataSetChanged()
        emptyView?.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
    }

    private inner class AppAdapter : BaseAdapter() {
        override fun getCount(): Int = apps.size

        override fun getItem(position: Int): Any = apps[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_workspace_app, parent, false)
            val app = apps[position]
            view.findViewById<TextView>(R.id.tv_workspace_app_name)?.text = app.name
            // A row layout without the icon view still gets its name.
            val icon = view.findViewById<ImageView>(R.id.iv_workspace_app_icon) ?: return view
            // Rows are recycled, so the no-icon branch first clears any pending Glide load on this
            // view before setting the bundled logo; otherwise a late image meant for another app
            // could land here.
            if (app.iconUrl.isNotEmpty()) {
                Glide.with(parent.context).load(app.iconUrl).into(icon)
            } else {
                Glide.with(parent.context).clear(icon)
                icon.setImageResource(R.drawable.ic_app_logo)
            }
            return view
        }
    }
}
