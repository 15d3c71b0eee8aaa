/*
 * Parses an incoming single-chat file message and hands the parsed message to the listener. For
 * chats other than unstable it first updates the session unread count and calls
 * pullChatMessageIfNecessary.
 */
package app.messaging;

import app.im.module.ChatMessage;
import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Logger;

import android.content.Context;

import org.jivesoftware.smack.packet.Message;

public class RecvFileMsgHandler implements Task {

    private final Message xmppMessage;
    private final MessageRecvListener listener;

    public RecvFileMsgHandler(Context context, Message xmppMessage, MessageRecvListener listener) {
        this.xmppMessage = xmppMessage;
        this.listener = listener;
    }

    @Override
    public void execute() {
        ChatMessage msg = MessageManager.parseSingleChatMessage(xmppMessage, true);
        if (msg == null) {
            Logger.w("RecvFileMsgHandler", "parse message failed");
            return;
        }
        String chatType = msg.getChatType();
        // Unstable chats skip the unread count and the pull. A message that fails to parse reaches
        // no listener.
        if (!"unstable".equals(chatType)) {
            AKSessionManager.getInstance().updateSessionUnreadCountByDefault(msg);
            MessageManager.pullChatMessageIfNecessary(msg, chatType);
        }
        listener.onRecvResult(msg);
    }
}
