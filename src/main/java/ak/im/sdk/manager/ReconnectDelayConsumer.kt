/*
 * Runs when a reconnect delay fires: it logs the delay, sets the holder's status to disconnected
 * and broadcasts a connecting status. The emitted tick value is ignored.
 */
package ak.im.sdk.manager

import ak.im.sdk.manager.XmppSessionManager as ConnectionHolder
import ak.im.utils.Logger
import io.reactivex.functions.Consumer

internal class ReconnectDelayConsumer<T>(private val connectionManager:ConnectionHolder,private val delayMillis:Long):Consumer<T>{

    override fun accept(tick: T?) {
        Logger.w("XMPPConnectionManager", "after delay:$delayMillis start reconnect")
        connectionManager.connStatus = "xmpp.disconnected"
        connectionManager.sendConnStatusBroadcast("xmpp.connecting")
    }

}
