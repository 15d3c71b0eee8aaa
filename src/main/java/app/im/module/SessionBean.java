/*
 * Holds the columns of one session-list row as plain mutable fields with getters and setters.
 * Every column except the unread count is kept as a string, as stored. No value is checked or
 * converted here, so callers parse the timestamp and interpret chatType, destroy and dir
 * themselves.
 */
package app.im.module;

/**
 * One entry of the session list (a row of msg_session): the peer, the last message and the unread
 * count.
 */
public class SessionBean {
    private String chatType;
    /**
     * A string, not a number; sorting sessions by time needs it parsed first.
     */
    private String timestamp;
    private String destroy;
    private String from;
    private String with;
    private String dir;
    /**
     * Starts at 0, so a bean whose count was never set shows no unread messages.
     */
    private int unreadCount;
    private String content;

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * The text of the last message as stored; null until setContent is called.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
