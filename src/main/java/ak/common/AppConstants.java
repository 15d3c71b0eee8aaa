/*
 * Shared static values for the whole app. Most of them are broadcast action strings, each ending
 * in the current process id, so two processes of the app send differently named actions. With a
 * pid of 12345, sysMsgAction becomes "action_sys_msg12345" and reconnectStateAction becomes
 * "action_reconnect_state_12345". Static fields are set in the order they appear, and every action
 * string is built once, when the class is first used. Storage paths come from the roots that
 * AttachmentDownloader reports at that moment. A few fields are plain key strings, and two are
 * mutable text holders.
 */
package ak.common;

import ak.im.utils.AttachmentDownloader;

public final class AppConstants {
    /**
     * Must stay above every field that reads it. Those fields use the qualified name
     * AppConstants.processId, which the compiler accepts even before the declaration, so moving
     * this line lower would quietly give them the default 0 as their suffix. The field is not
     * final, and assigning it later does not change action strings that are already built.
     */
    public static int processId = android.os.Process.myPid();

    /**系统消息对应的广播*/
    public static final String sysMsgAction = "action_sys_msg" + AppConstants.processId;
    /**网络状态对应的广播*/
    public static final String reconnectStateAction = "action_reconnect_state_" + AppConstants.processId;
    /**
     * Mutable shared text: it starts as null, unlike currentText, which starts as an empty string,
     * so a reader of this field must handle null.
     */
    public static String pendingText = null;
    public static String currentText = "";

    /**
     * The root path is read only once, when the class initializes. If the root changes afterwards,
     * this path and logPath still point to the old location.
     */
    public static final String cachePath = AttachmentDownloader.getAppRootPath() + "/cache";

    public static final String logPath = AttachmentDownloader.getAppRootPath() + "/log";

    /**
     * A nested static class initializes on its own first use, not with AppConstants, so
     * appDataPath is fetched only when DataPaths is first touched. The field is not final and can
     * be reassigned.
     */
    public static class DataPaths {
        public static String appDataPath = AttachmentDownloader.getAppDataPath();
    }

    public static final String newCtrlMessageAction = "roster.newctrlmessage" + AppConstants.processId;
    public static final String refreshMsgAction = "request.refresh.msg" + AppConstants.processId;
    public static final String refreshGroupListAction = "request.refresh.grouplist" + AppConstants.processId;
    public static final String refreshGroupInfoAction = "request.refresh.groupinfo" + AppConstants.processId;
    public static final String refreshNoticeAction = "request.refresh.notice" + AppConstants.processId;
    public static final String stopServiceAction = "request.stop.service_" + AppConstants.processId;
    //上传文件
    public static final String sendFileAction = "immessage.sendfile" + AppConstants.processId;
    public static final String positioningMsgListViewAction = "positioning_msg_listview" + AppConstants.processId;//定位消息列表到最新的消息处
    public static final String sendMessageAction = "immessage.sendmessage" + AppConstants.processId; //发送消息
    // 发消息的回执；
    public static final String sendMessageResultAction = "immessage.sendmessage.result" + AppConstants.processId;
    public static final String groupDestroyAction = "immessage.group.destroy" + AppConstants.processId;
    public static final String groupUpdateAction = "immessage.group.update" + AppConstants.processId;
    public static final String remoteDestroyAction = "immessage.remotedestroy" + AppConstants.processId;
    public static final String buckRemoteDestroyAction = "immessage.buckremotedestroy" + AppConstants.processId;
    /**远程销毁消息回执*/
    public static final String receiptsDestroyedAction = "immessage.receipts.destroyed" + AppConstants.processId;
    /**AUKEY状态变更*/
    public static final String aukeyStatusUpdateAction = "aukey.status.update" + AppConstants.processId;
    /**删除联系人，删除联系人以及对应的消息记录*/
    public static final String deleteContactMsgAction = "delete_contact_msg_action" + AppConstants.processId;
    public static final String jidDeleteReceiptAction = "jid_delete_receipt_action" + AppConstants.processId;
    public static final String roomDestroyReceiptAction = "room_destroy_receipt_action" + AppConstants.processId;
    public static final String deleteAllCipherMsgAction = "delete_all_cipher_msg_action" + AppConstants.processId;
    public static final String clickChatTextViewAction = "click_chat_text_view_action" + AppConstants.processId;
    public static final String recvDestroyMsgDelMsgAction = "recv_destory_msg_del_msg_action" + AppConstants.processId;
    public static final String recvDestroyUnstableDelMsgAction = "recv_destory_unstable_del_msg_action" + AppConstants.processId;
    /**
     * These key strings are not final, so any code can change them at run time; each one starts
     * with a value equal to its own field name.
     */
    public static String contactUsers = "contactUsers";
    public static String friendUsers = "friendUsers";
    public static String contactUsersTitle = "contactUsersTitle";
    public static String friendUsersTitle = "friendUsersTitle";
    public static String phoneUsersTitle = "phoneUsersTitle";


    /**展示Toast*/
    public static final String showToastAction = "show_toast_action" + AppConstants.processId;
    public static final String deleteSessionHomeAction = "delete_session_home_action" + AppConstants.processId;
    public static final String sessionDeleteReceiptAction = "session_delete_receipt_action" + AppConstants.processId;
    public static final String newsTableChatTimerSetAction = "newstable_chat_timer_set" + AppConstants.processId;
    /**
     * The separator is added as its own piece here, so with pid 12345 the result is
     * "stop_asim_app_action_12345".
     */
    public static final String stopAsimAppAction = "stop_asim_app_action" + "_" + AppConstants.processId;
    public static final String unstableChatCallStateAction = "unstablechat_call_state_" + AppConstants.processId;
    public static final String abkeyStatusUpdateAction = "abkey.status.update" + AppConstants.processId;
    public static final String abkeyBluetoothCloseAction = "abkey_bluetooth_close" + AppConstants.processId;
    /**
     * Built from abkeyStatusUpdateAction, which is declared above and so already set; with pid
     * 12345 the value is "SecuritySettingActivity.abkey.status.update12345".
     */
    public static final String securitySettingAction = "SecuritySettingActivity." + abkeyStatusUpdateAction;
    public static final String screenLockAction = "screen_lock_action" + AppConstants.processId;
    public static final String screenUnlockAction = "screen_unlock_action" + AppConstants.processId;
    public static final String VIDEO_CALL_STATUS_ACTION = "video_call_status_action" + AppConstants.processId;
    public static final String VOICE_VPN_ACTION = "voice_vpn_action" + AppConstants.processId;

    /**
     * Only the reference is final: any code can change the three elements of this shared array,
     * and every later reader would see the change.
     */
    public static final long[] vibratePattern = new long[]{0, 1000, 1000};

    public static String purposeForVideoCall = "purpose_for_video_call";
    public static String purposeForIncomingVideoCall = "purpose_for_incoming_video_call";
    public static String purposeForRestore = "purpose_for_restore";
    public static String passWorkflowId = "pass-workflow-id";
    public static String passBaseId = "pass-base-id";
    public static String selectedValue = "selected-value";
}
