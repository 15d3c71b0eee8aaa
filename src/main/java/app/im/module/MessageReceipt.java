/*
 * Holds one server receipt as plain fields with getters and setters and checks nothing, so each
 * value is stored as given. Its toString puts every field on one line for logging, with string
 * fields in single quotes and the sequence number bare; a field that was never set prints as null.
 */
package app.im.module;

/**
 * The server's receipt for a sent stanza: which one (type "message" or "presence", and id), the
 * send status and, for messages, the server timestamp and sequence number.
 */
public class MessageReceipt {
    private String messageType;
    private String messageID;
    private String status;
    /**
     * Kept as the string it arrives as; nothing here parses it into a number or a date.
     */
    private String timestamp;
    /**
     * A long that reads 0 until setmSeqNO is called, so a presence receipt that never gets a
     * sequence number reports 0.
     */
    private long mSeqNO;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public void setmSeqNO(long seqNO) {
        this.mSeqNO = seqNO;
    }

    @Override
    public String toString() {
        // For example, a bare receipt with only the type "presence" set prints
        // messageType='presence', messageID='null', status='null', timestamp='null', seqNO=0.
        return "MessageReceipt{"
                + "messageType='" + messageType + '\''
                + ", messageID='" + messageID + '\''
                + ", status='" + status + '\''
                + ", timestamp='" + timestamp + '\''
                + ", seqNO=" + mSeqNO
                + '}';
    }
}
