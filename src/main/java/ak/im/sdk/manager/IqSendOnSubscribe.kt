package ak.im.sdk.manager

import ak.im.sdk.manager.XmppSessionManager as ConnectionHolder
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jivesoftware.smack.packet.IQ

/**
 * On subscription, sends the IQ synchronously, emits the result cast to T, then completes.
 */
internal class IqSendOnSubscribe<T>(private val connectionManager:ConnectionHolder,private val iq: IQ):ObservableOnSubscribe<T> {
    override fun subscribe(subscriber: ObservableEmitter<T>) {
        subscriber.onNext(connectionManager.sendIQDirectly(iq) as T)
        subscriber.onComplete()
    }

}
