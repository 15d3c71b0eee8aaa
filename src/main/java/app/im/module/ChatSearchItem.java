package app.im.module;

/**
 * A search result for the messages of one chat; the count is the number of matching messages.
 */
public class ChatSearchItem extends SecureSearchItem {
    /**
     * The matching message when there is exactly one.
     */
    private final String uniqueId;
    /**
     * "single", "group" or "channel".
     */
    private String mChatType;

    public ChatSearchItem(int type, String name, String uniqueId, int msgCount, String displayName) {
        super(type, name, msgCount, displayName);
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getmMsgCount() {
        return getCount();
    }

    public String getmChatType() {
        return mChatType;
    }

    public void setmChatType(String chatType) {
        this.mChatType = chatType;
    }
}
