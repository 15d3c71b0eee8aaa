package ak.im.ui.activity

import android.content.Intent
import android.view.View

import com.asim.protobuf.Akeychat

/**
 * A server row opens the search for users on that server; the row's tag is its server.
 */
class ServerItemClickListener(private val activity: ServerListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val server = v.tag as? Akeychat.ServerSyncResponse ?: return
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putExtra("search_type", "specified_server_search")
        intent.putExtra("server_id", server.id)
        activity.startActivity(intent)
    }
}
