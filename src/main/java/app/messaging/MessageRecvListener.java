package app.messaging;

import app.im.module.ChatMessage;

/**
 * Told about each incoming message once a receive handler has parsed it.
 */
public interface MessageRecvListener {
    void onRecvResult(ChatMessage msg);
}
