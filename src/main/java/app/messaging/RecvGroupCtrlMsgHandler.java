/*
 * Parses a group screen-shot control message, calls pullChatMessageIfNecessary and passes the
 * result to the listener; a failed parse is only logged.
 */
package app.messaging;

import app.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Logger;

import android.content.Context;

import org.jivesoftware.smack.packet.Message;

public class RecvGroupCtrlMsgHandler implements Task {

    private final Message xmppMessage;
    private final MessageRecvListener listener;
    private final Context context;

    public RecvGroupCtrlMsgHandler(Message message, Context context, MessageRecvListener listener) {
        this.xmppMessage = message;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void execute() {
        Logger.d("RecvGroupCtrlMsgHandler", "Handler execute");
        ChatMessage msg = MessageManager.parseGroupScreenShotMessage(xmppMessage);
        if (msg == null) {
            Logger.w("RecvGroupCtrlMsgHandler", "parse group screen shot messag failed");
            return;
        }
        // Always pulled as a group chat, whatever the parsed message's own chat type.
        MessageManager.pullChatMessageIfNecessary(msg, "group");
        listener.onRecvResult(msg);

    }
}
