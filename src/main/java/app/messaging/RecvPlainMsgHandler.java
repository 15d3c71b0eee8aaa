/*
 * Parses a plain single-chat message, calls pullChatMessageIfNecessary as single and delivers it
 * to the listener. An unparseable message is dropped after a log line.
 */
package app.messaging;

import app.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Logger;

import org.jivesoftware.smack.packet.Message;

public class RecvPlainMsgHandler implements Task {

    private final Message xmppMessage;
    private final MessageRecvListener listener;

    public RecvPlainMsgHandler(Message message, MessageRecvListener listener) {
        this.xmppMessage = message;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Logger.d("RecvPlainMsgHandler", "Handler execute");
        ChatMessage msg = MessageManager.parseSinglePlainMessage(xmppMessage);
        if (msg == null) {
            Logger.w("RecvPlainMsgHandler", "message is null");
            return;
        }
        MessageManager.pullChatMessageIfNecessary(msg, "single");
        listener.onRecvResult(msg);
    }
}
