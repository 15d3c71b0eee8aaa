/*
 * Holds one chat message as a mutable bean, with plain getters and setters for the fields of a
 * history row. isSupportedMessage checks the message type against a fixed set. deleteMessage
 * deletes the row by id through MessageManager. Two small immutable holders carry the vote or
 * review a message can refer to. Every field is null or zero until its setter is called.
 */
package app.im.module;

import ak.im.sdk.manager.MessageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One chat message: a row of the im_msg_his table as well as a message in memory.
 */
public class ChatMessage {
    /**
     * Message types this client can show.
     */
    private static final Set<String> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
            "text", "image", "audio", "video", "file", "card", "articles", "webpage",
            "muc_vote", "muc_review", "redpocket", "tips_redpocket"));

    private String id;
    private String uniqueId;
    private String status;
    private String readStatus;
    private String content;
    private String with;
    private String from;
    private String type;
    private String dir;
    private String chatType;
    private String security;
    private String timestamp;
    private String aKeyType;
    private long mSeqNO;
    private NotificationBean notificationBean;
    private VoteInfo mVoteInfo;
    private ReviewInfo mReviewInfo;

    /**
     * Creates an empty message; every field is then filled in through its setter.
     */
    public ChatMessage() {
    }

    public boolean isSupportedMessage() {
        // An exact, case-sensitive lookup in the fixed set: "image" passes, while "Image" and a
        // null type do not. The null check comes first.
        return type != null && SUPPORTED_TYPES.contains(type);
    }

    /**
     * Removes this message from the chat history. Blocking: callers run it on the DB handler.
     */
    public void deleteMessage() {
        // Uses the id field, not uniqueId, to name the row to delete.
        MessageManager.getInstance().delChatHisById(id);
    }

    public String getId() {
        return id;
    }

    /**
     * This value also selects the row that deleteMessage removes.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    /**
     * Epoch milliseconds as decimal text, as carried by the message.prop.timestamp property.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        // Stored as given; nothing here checks that the text is a number.
        this.timestamp = timestamp;
    }

    public String getAKeyType() {
        return aKeyType;
    }

    public void setAKeyType(String aKeyType) {
        this.aKeyType = aKeyType;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public void setmSeqNO(long seqNO) {
        // Zero until this is called; any long value is kept as it is.
        this.mSeqNO = seqNO;
    }

    public NotificationBean getNotificationBean() {
        // Returned as stored: null unless setNotificationBean was called.
        return notificationBean;
    }

    public void setNotificationBean(NotificationBean notificationBean) {
        this.notificationBean = notificationBean;
    }

    public VoteInfo getmVoteInfo() {
        return mVoteInfo;
    }

    public void setmVoteInfo(VoteInfo voteInfo) {
        // Replaces any earlier vote holder, so a message keeps at most one. Nothing in this class
        // sets it from the type or content.
        this.mVoteInfo = voteInfo;
    }

    public ReviewInfo getmReviewInfo() {
        return mReviewInfo;
    }

    public void setmReviewInfo(ReviewInfo reviewInfo) {
        // Like the vote holder, this is set only from outside and replaces any earlier review.
        this.mReviewInfo = reviewInfo;
    }

    @Override
    public String toString() {
        // Prints every field except content and the three object fields. Null strings appear as
        // 'null' inside the quotes.
        return "ChatMessage{"
                + "id='" + id + '\''
                + ", uniqueId='" + uniqueId + '\''
                + ", status='" + status + '\''
                + ", readStatus='" + readStatus + '\''
                + ", with='" + with + '\''
                + ", from='" + from + '\''
                + ", type='" + type + '\''
                + ", dir='" + dir + '\''
                + ", chatType='" + chatType + '\''
                + ", security='" + security + '\''
                + ", timestamp='" + timestamp + '\''
                + ", aKeyType='" + aKeyType + '\''
                + ", seqNO=" + mSeqNO
                // the content is left out so message text never reaches logs
                + '}';
    }

    /**
     * The group vote a muc_vote message carries.
     */
    public static class VoteInfo {
        private final String mucVoteId;

        public VoteInfo(String mucVoteId) {
            // The id is final and set once here, so a VoteInfo cannot change after it is attached
            // to a message.
            this.mucVoteId = mucVoteId;
        }

        public String getMucVoteId() {
            return mucVoteId;
        }
    }

    /**
     * The group review a muc_review message carries.
     */
    public static class ReviewInfo {
        private final String mucReviewId;

        public ReviewInfo(String mucReviewId) {
            // Likewise fixed at construction; there is no setter.
            this.mucReviewId = mucReviewId;
        }

        public String getMucReviewId() {
            return mucReviewId;
        }
    }
}
