/*
 * Handles the outcome of sending a file to a group: a send the server does not support is removed
 * from chat history, any other message is stored, an error status is broadcast as a
 * ChatMessageEvent, and a non-null SendResult is forwarded on the event bus.
 */
package ak.im.sdk.manager;

import ak.group.event.ChatMessageEvent;
import ak.group.event.SendResult;
import app.im.module.ChatMessage;
import ak.im.utils.AppLogger;
import ak.im.utils.EventBusHelper;
import app.messaging.SendCallback;

import de.greenrobot.event.EventBus;

class GroupFileSendCallback extends SendCallback {
    final MessageManager messageManager;

    GroupFileSendCallback(MessageManager mm) {
        messageManager = mm;
    }

    @Override
    public void onSentResult(ChatMessage chatMessage, SendResult result) {
        if (chatMessage != null) {
            if ("error_not_support_sendfile".equals(chatMessage.getStatus())) {
                // No failed message is kept for this status; the record is deleted by id.
                MessageManager.getInstance().delChatHisById(chatMessage.getId());
            } else {
                // Stored before the error check, so the failed message is persisted before the
                // event is posted.
                MessageManager.getInstance().updateIMMessage(chatMessage);
                if ("error".equals(chatMessage.getStatus())) {
                    AppLogger.w("MessageManager", "send group file error");
                    ChatMessageEvent chatMessageEvent = new ChatMessageEvent(chatMessage,
                            false, false);
                    EventBus.getDefault().post(chatMessageEvent);
                }
            }
        }
        // Forwarded even when chatMessage is null.
        if (result != null) {
            EventBusHelper.sendEvent(result);
        }
    }
}
