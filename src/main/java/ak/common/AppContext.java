/*
 * Lazily creates one shared holder for the application Context and adds static helpers that send
 * broadcasts with AppConstants action strings. init must run before get, getAppName or any send
 * method, or those calls use a null context and throw NullPointerException.
 */
package ak.common;

import android.content.Context;
import android.content.Intent;

/**
 * 单例,放置全局变量等数据
 */
public class AppContext {
    /**
     * volatile, so a thread that sees a non-null reference from the double-checked lock in
     * getInstance also sees the object fully built.
     */
    private static volatile AppContext instance;
    private Context context;

    private AppContext() {

    }

    private Context getContext() {
        return this.context;
    }

    public static Context get() {
        return AppContext.getInstance().getContext();
    }

    public static String getAppName() {
        return AppContext.get().getString(StringResources.app_name);
    }

    /**
     * The first non-null context wins, and any later call is ignored. A call with null leaves the
     * field empty, so a later call can still set it.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    public static AppContext getInstance() {
        // Checked once without the lock for speed, then again inside it, so two threads racing
        // here still create only one instance.
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * The "aim_group" extra is added only when room_jid is not null; otherwise the broadcast
     * carries the action alone.
     */
    public static void sendRefreshGroupInfoBrocast(String room_jid) {
        Intent intent = new Intent(AppConstants.refreshGroupInfoAction);
        if (room_jid != null)
            intent.putExtra("aim_group", room_jid);
        getInstance().getContext().sendBroadcast(intent);
    }

    public static void sendRefreshGroupListBrocast() {
        Intent intent = new Intent(AppConstants.refreshGroupListAction);
        getInstance().getContext().sendBroadcast(intent);
    }

    public static void sendRefreshMsgBroadcast() {
        Intent intent = new Intent(AppConstants.refreshMsgAction);
        getInstance().getContext().sendBroadcast(intent);
    }

    public static void sendRefreshNoticeBroadcast() {
        Intent intent = new Intent(AppConstants.refreshNoticeAction);
        getInstance().getContext().sendBroadcast(intent);
    }

    /**
     * Shorthand for the four-argument version with needClearData set to false.
     */
    public static void sendStopService(boolean need_clear_username, boolean need_clear_pwd, boolean need_kill_process) {
        sendStopService(need_clear_username, need_clear_pwd, need_kill_process, false);
    }
    /**
     * Each flag goes into its own fixed extra key, so a receiver must read exactly these key
     * names.
     */
    public static void sendStopService(boolean need_clear_username, boolean need_clear_pwd,
                                       boolean need_kill_process, boolean needClearData) {
        Intent intent = new Intent(AppConstants.stopServiceAction);
        intent.putExtra("stop_service_need_clear_username", need_clear_username);
        intent.putExtra("stop_service_need_clear_pwd", need_clear_pwd);
        intent.putExtra("stop_service_need_clear_data", needClearData);
        intent.putExtra("need_kill_process", need_kill_process);
        getInstance().getContext().sendBroadcast(intent);
    }
}
