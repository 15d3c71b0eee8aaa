/*
 * Shows the connected servers in a RecyclerView. A ServerListPresenterImpl built with this
 * activity as its IServerListView loads the servers, and inflateServerInfo receives the list and
 * wires a fresh ServerAdapter, click listener and divider. ServerAdapter binds each
 * ServerSyncResponse into a ServerHolder and reads availability from AppConfigManager at bind
 * time. The activity registers on EventBusHelper after the first load and unregisters in
 * onDestroy. ServerInfoChanged and ServerStatusChanged both trigger a full reload.
 */
package ak.im.ui.activity

import ak.common.IdRes2
import ak.common.LayoutRes
import ak.common.StringRes
import ak.event.ServerInfoChanged
import ak.event.ServerStatusChanged
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.view.ItemDivider
import ak.im.ui.view.intfer.IServerListView
import ak.im.utils.EventBusHelper
import ak.presenter.ServerPresenter
import app.presenter.impl.ServerListPresenterImpl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

class ServerListActivity : SwipeBackActivity(), IServerListView {
    companion object
    private lateinit var serverAdapter: ServerAdapter
    lateinit var presenter: ServerPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is requested before super.onCreate and setContentView, because window features must
        // be set before content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_server_list)
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        getIBaseActivity().allowRefreshSystemStatusBar(false)
        getIBaseActivity().setBackText(StringRes.connected_server)
        getIBaseActivity().hideRightOtherIV()
        presenter = ServerListPresenterImpl(this)
        presenter.loadServers()
        // Registration comes only after presenter is assigned, since the event handlers call
        // presenter.loadServers.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Handlers run on the main thread and do no diffing: any server info or status change reloads
     * the whole list.
     */
    fun onEventMainThread(event: ServerInfoChanged) {
        presenter.loadServers()
    }

    fun onEventMainThread(event: ServerStatusChanged) {
        presenter.loadServers()
    }

    override fun returnIBase(): IBaseActivity = getIBaseActivity()

    override fun inflateServerInfo(servers: ArrayList<Akeychat.ServerSyncResponse>) {
        // Each call replaces the adapter with a new one over the given list, so rows reflect the
        // latest load.
        serverAdapter = ServerAdapter(servers)
        serverAdapter.itemClickListener = ServerItemClickListener(this)
        findViewById<RecyclerView>(IdRes2.serverRV).adapter = serverAdapter
        findViewById<RecyclerView>(IdRes2.serverRV).layoutManager = LinearLayoutManager(this)
        val builder = ItemDivider.Builder.defaultZeroMarginBuilder()
        // The decoration-count guard is needed because this method runs on every reload and would
        // otherwise stack one more divider each time.
        if (findViewById<RecyclerView>(IdRes2.serverRV).itemDecorationCount == 0) findViewById<RecyclerView>(IdRes2.serverRV).addItemDecoration(ItemDivider(this, builder.build()))
    }

    class ServerAdapter(private val serverList: ArrayList<Akeychat.ServerSyncResponse>) : RecyclerView.Adapter<ServerHolder>() {
        var itemClickListener: View.OnClickListener? = null
        override fun getItemCount(): Int {
            return serverList.size
        }

        /**
         * Replaces the backing list in place; this method does not notify the RecyclerView.
         */
        fun refreshServerList(list: List<Akeychat.ServerSyncResponse>) {
            serverList.clear()
            serverList.addAll(list)
        }

        override fun onBindViewHolder(holder: ServerHolder, position: Int) {
            holder.itemView.setOnClickListener(this.itemClickListener)
            val current = serverList[position]
            // The bound server is stored as the row tag so the one shared click listener can tell
            // which server a tapped row holds.
            holder.itemView.tag = current
            holder.itemView.setOnClickListener(this.itemClickListener)
            holder.serverName.text = current.name
            holder.serverDomain.text = current.domain
            holder.serverDes.text = current.description
            // Availability is queried by server id on every bind, so a reload after
            // ServerStatusChanged shows the current state.
            val isAvailable = AppConfigManager.getInstance().checkIsRemoteServerAvailable(current.id)
            holder.serverStatus.text = if (isAvailable) "当前服务器状态：可用" else "当前服务器状态：不可用"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerHolder {
            val ll = LayoutInflater.from(parent.context).inflate(LayoutRes.server_item_layout, parent, false)
            return ServerHolder(ll)
        }


    }

    /**
     * Looks up the five child views once per holder, so binding only sets text.
     */
    class ServerHolder(item: View) : RecyclerView.ViewHolder(item) {
        val serverIcon: ImageView
        val serverName: TextView
        val serverDomain: TextView
        val serverDes: TextView
        val serverStatus: TextView

        init {
            serverIcon = itemView.findViewById(IdRes2.serverIV)
            serverName = itemView.findViewById(IdRes2.serverNameTV)
            serverDomain = itemView.findViewById(IdRes2.serverDomainTV)
            serverDes = itemView.findViewById(IdRes2.serverDesTV)
            serverStatus = itemView.findViewById(IdRes2.serverStatusTV)
        }
    }
}
