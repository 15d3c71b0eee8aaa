/*
 * Callback that receives a chat message and its send result.
 */
package app.messaging;

import ak.group.event.SendResult;
import app.im.module.ChatMessage;

public interface SentResultListener {

    void onSentResult(ChatMessage msg, SendResult result);
}
