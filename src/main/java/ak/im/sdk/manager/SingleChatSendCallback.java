/*
 * Handles a file-send outcome in one-to-one chat: messages of the "unstable" chat type are updated
 * through UnstableMessageManager only if a stored copy with the same unique id exists, and all
 * other messages through MessageManager; an error status then posts a ChatMessageEvent, and a
 * non-null SendResult is forwarded.
 */
package ak.im.sdk.manager;

import ak.group.event.ChatMessageEvent;
import ak.group.event.SendResult;
import app.im.module.ChatMessage;
import ak.im.utils.AppLogger;
import ak.im.utils.EventBusHelper;
import app.messaging.SendCallback;

import de.greenrobot.event.EventBus;

class SingleChatSendCallback extends SendCallback {
    final MessageManager messageManager;

    SingleChatSendCallback(MessageManager mm) {
        messageManager = mm;
    }

    @Override
    public void onSentResult(ChatMessage chatMessage, SendResult result) {
        AppLogger.d("MessageManager", "send file result in single chat");
        // chatMessage must be non-null; it is dereferenced here with no check, as is its chat
        // type.
        if(chatMessage.getChatType().equals("unstable")){
            AppLogger.d("MessageManager", "send file  in unstable chat");
            ChatMessage chatMessage1 = UnstableMessageManager.getIntance().getUnstableMessageByUniqueID(chatMessage.getUniqueId());
            if(chatMessage1 == null){
                // With no stored unstable message the method returns early, so neither the error
                // event nor the SendResult is sent.
                return ;
            }
            UnstableMessageManager.getIntance().updateUnStableIMMessage(chatMessage);
        }
        else{
            MessageManager.getInstance().updateIMMessage(chatMessage);
        }
        // Runs for both branches above, after the message has been stored.
        if ("error".equals(chatMessage.getStatus())) {
            ChatMessageEvent chatMessageEvent = new ChatMessageEvent(chatMessage,
                    false, false);
            EventBus.getDefault().post(chatMessageEvent);
        }
        if (result != null) {
            EventBusHelper.sendEvent(result);
        }
    }

}
