package ak.im.ui.view.intfer;

import app.im.module.ChatMessage;

import java.util.List;

/**
 * The list of approval notices as its presenter fills it.
 */
public interface IApprovalNoticeAdapter {
    /**
     * Appends a page of notices (newest first), shown at the next notifyDataChanged.
     */
    void addMessages(List<ChatMessage> messages);

    void deleteMessage(ChatMessage message);

    void notifyDataChanged();
}
