package app.presenter.impl

import ak.database.DatabaseHelper
import ak.im.sdk.manager.AppConfigManager

import com.asim.protobuf.Akeychat

import io.reactivex.functions.Function

/**
 * Reads the connected servers: the ids stored in table "servers", each looked up in
 * AppConfigManager's copy. The seed value is ignored.
 */
object ServerListMapper : Function<String, ArrayList<Akeychat.ServerSyncResponse>> {
    override fun apply(seed: String): ArrayList<Akeychat.ServerSyncResponse> {
        val servers = ArrayList<Akeychat.ServerSyncResponse>()
        val db = DatabaseHelper.getDataBaseHelper() ?: return servers
        val ids = db.queryForList({ cursor, _ -> cursor.getString(cursor.getColumnIndex("server_id")) },
                "SELECT server_id FROM servers", null) ?: return servers
        val configManager = AppConfigManager.getInstance()
        for (id in ids) {
            configManager.getServerById(id)?.let { servers.add(it) }
        }
        return servers
    }
}
