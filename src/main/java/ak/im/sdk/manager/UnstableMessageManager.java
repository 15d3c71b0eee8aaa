package ak.im.sdk.manager;

import app.im.module.ChatMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Messages of unstable chats. They live in RAM only, keyed by unique id in arrival order, and are
 * gone when the chat ends or the app stops.
 */
public class UnstableMessageManager {
    private final Map<String, ChatMessage> messages = new LinkedHashMap<>();

    private UnstableMessageManager() {
    }

    private static class InstanceHolder {
        static final UnstableMessageManager INSTANCE = new UnstableMessageManager();
    }

    public static UnstableMessageManager getIntance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * False when a message with this unique id is already held.
     */
    synchronized boolean addUnstableMessage(ChatMessage msg) {
        if (msg == null || msg.getUniqueId() == null || messages.containsKey(msg.getUniqueId())) {
            return false;
        }
        messages.put(msg.getUniqueId(), msg);
        return true;
    }

    public synchronized ChatMessage getUnstableMessageByUniqueID(String uniqueId) {
        return uniqueId == null ? null : messages.get(uniqueId);
    }

    /**
     * The held message with its new send status, or null when it is not held.
     */
    public synchronized ChatMessage updateSendStatus(String uniqueId, String status) {
        ChatMessage msg = getUnstableMessageByUniqueID(uniqueId);
        if (msg != null) {
            msg.setStatus(status);
        }
        return msg;
    }

    public synchronized void updateUnStableIMMessage(ChatMessage msg) {
        if (msg == null || msg.getUniqueId() == null) return;
        messages.put(msg.getUniqueId(), msg);
    }

    /**
     * The peer of the unstable chat between me and with, or null when they have none.
     */
    public synchronized String getUnstableChatOwner(String me, String with) {
        if (with == null) return null;
        for (ChatMessage msg : messages.values()) {
            if (!with.equals(msg.getWith())) continue;
            if (me == null || me.equals(msg.getFrom()) || with.equals(msg.getFrom())) {
                return with;
            }
        }
        return null;
    }

    public synchronized void deleteAllUnstableMessage() {
        messages.clear();
    }
}
