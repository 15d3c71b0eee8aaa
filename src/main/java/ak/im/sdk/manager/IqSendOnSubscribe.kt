package ak.im.sdk.manager

import ak.im.sdk.manager.XmppSessionManager as ConnectionHolder
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.IQ

/**
 * On subscription, sends the IQ synchronously, emits the result cast to T, then completes; an
 * error reply ends it with XMPPErrorException.
 */
internal class IqSendOnSubscribe<T>(private val connectionManager:ConnectionHolder,private val iq: IQ):ObservableOnSubscribe<T> {
    override fun subscribe(subscriber: ObservableEmitter<T>) {
        val reply = connectionManager.sendIQDirectly(iq)
        if (reply is IQ && reply.type == IQ.Type.error) throw XMPPException.XMPPErrorException(reply, reply.error)
        subscriber.onNext(reply as T)
        subscriber.onComplete()
    }

}
