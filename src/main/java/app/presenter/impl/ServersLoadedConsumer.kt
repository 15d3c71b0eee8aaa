/*
 * Success end of the server list load: it closes the progress dialog and passes the synced server
 * responses to the view, throwing if the list is null.
 */
package app.presenter.impl

import com.asim.protobuf.Akeychat

import io.reactivex.functions.Consumer

class ServersLoadedConsumer(private val presenter: ServerListPresenterImpl):Consumer<ArrayList<Akeychat.ServerSyncResponse>> {
    override fun accept(servers: ArrayList<Akeychat.ServerSyncResponse>?) {
        presenter.mView.returnIBase().dismissPGDialog()
        presenter.mView.inflateServerInfo(servers!!)
    }
}
