/*
 * Turns each emitted chat message into a ChatMessageEvent sent through EventBusHelper; a null
 * message is logged as not needing a refresh and produces no event.
 */
package ak.im.sdk.manager;

import ak.group.event.ChatMessageEvent;
import app.im.module.ChatMessage;
import ak.im.utils.AppLogger;
import ak.im.utils.EventBusHelper;
import ak.rx.BaseObserver;

class MessageRefreshObserver extends BaseObserver<ChatMessage> {
    final MessageManager messageManager;

    MessageRefreshObserver(MessageManager mm) {
        messageManager = mm;
    }

    @Override
    public void onNext(ChatMessage msg) {
        // Null is a normal signal from the source stream here, not an error.
        if (msg == null) {
            AppLogger.w("MessageManager", "do not need refresh msg");
            return;
        }
        ChatMessageEvent chatMessageEvent = new ChatMessageEvent(msg,
                false, false);
        EventBusHelper.sendEvent(chatMessageEvent);
    }
}
