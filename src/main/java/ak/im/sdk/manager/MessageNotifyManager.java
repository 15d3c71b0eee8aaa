package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.im.utils.Logger;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears the system notifications of new messages. A chat's notification is tagged with the
 * peer's user name (IM), the unstable chat has one of its own, and an @ mention in a group is
 * tagged with group JID and the mentioning member.
 */
public class MessageNotifyManager {
    static final int IM_MESSAGE_NOTIFY_ID = 1;
    static final int UNSTABLE_MESSAGE_NOTIFY_ID = 2;
    static final int GROUP_AT_MESSAGE_NOTIFY_ID = 3;

    private MessageNotifyManager() {
    }

    private static class InstanceHolder {
        static final MessageNotifyManager INSTANCE = new MessageNotifyManager();
    }

    public static MessageNotifyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static NotificationManager notificationManager() {
        Context context = AppContext.get();
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String groupAtTag(String groupJid, String userName) {
        return groupJid + "/" + userName;
    }

    public void clearIMMessageNotify(String userName) {
        NotificationManager nm = notificationManager();
        if (nm == null || userName == null) return;
        nm.cancel(userName, IM_MESSAGE_NOTIFY_ID);
    }

    public void clearUnstableMessageNotify() {
        NotificationManager nm = notificationManager();
        if (nm == null) return;
        nm.cancel(UNSTABLE_MESSAGE_NOTIFY_ID);
    }

    /**
     * Clears the notification of userName's @ mention in the group, e.g. after they left it.
     */
    public void clearGroupAtMessageNotify(String groupJid, String userName) {
        NotificationManager nm = notificationManager();
        if (nm == null || groupJid == null || userName == null) return;
        nm.cancel(groupAtTag(groupJid, userName), GROUP_AT_MESSAGE_NOTIFY_ID);
        Logger.d("MessageNotifyManager", "clear at-message notify of " + userName + " in " + groupJid);
    }
}
