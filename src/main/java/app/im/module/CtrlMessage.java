package app.im.module;

/**
 * Control messages: messages whose message.prop.ctrl.msgtype names what they carry.
 */
public class CtrlMessage {
    private CtrlMessage() {
    }

    /**
     * True for the control types that carry a file attachment.
     */
    public static boolean isAttachmentMsg(String ctrlMsgType) {
        return "audio".equals(ctrlMsgType)
                || "file".equals(ctrlMsgType)
                || "image".equals(ctrlMsgType)
                || "video".equals(ctrlMsgType);
    }
}
