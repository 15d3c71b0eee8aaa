package ak.im.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.zxing.CaptureActivity;

import org.jivesoftware.smack.XMPPException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import ak.common.AppContext;
import ak.group.event.ToastEventFactory;
import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.CallManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupCardActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.TipsInputActivity;
import ak.im.ui.activity.UserInfoActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.UserQrCodeActivity;
import ak.im.ui.activity.VoIpCallActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.activity.WorkflowSelectActivity;
import ak.im.ui.view.BottomHeadPicDialog;
import app.im.module.ChatMessage;
import app.im.module.User;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Helpers the screens share: error logging, recognising special accounts and addresses, reading
 * intents from outside, sending a friend request, and starting screens and dialogs.
 */
public final class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    /** The assistant account every user has as a friend. */
    private static final String AKEY_ASSISTANT_NAME = "customerservice";
    /** Start-up steps slower than this are logged as warnings. */
    private static final long SLOW_STEP_MS = 1000;

    /**
     * Receives the result of the pending automatic friend request (UserManager.checkRequestAddFriend);
     * null when none is pending.
     */
    public static AutoAddFriendObserver autoAddFriendObserver;

    private ActivityUtils() {
    }

    /**
     * An observer of the automatic friend request that keeps its subscription, so the request can
     * be cancelled (UserManager.clearAutoAddFriendRequest).
     */
    public abstract static class AutoAddFriendObserver implements Observer<String> {
        public Disposable disposable;

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Logs an unexpected exception with its stack trace.
     */
    public static void logException(Throwable e) {
        Logger.e(TAG, "exception: " + Log.getStackTraceString(e));
    }

    /**
     * Logs an error that ended an Rx stream.
     */
    public static void logRXException(Throwable e) {
        Logger.e(TAG, "rx error: " + (e == null ? "null" : Log.getStackTraceString(e)));
    }

    /**
     * True for the assistant account, given by name or JID.
     */
    public static boolean isAKeyAssistant(String nameOrJid) {
        if (nameOrJid == null) {
            return false;
        }
        return AKEY_ASSISTANT_NAME.equals(nameOrJid.split("@")[0]);
    }

    /**
     * A channel's JID: a channel id without a domain gets the home server's.
     */
    public static String getChannelJid(String channel) {
        if (channel == null || channel.contains("@")) {
            return channel;
        }
        return StringUtils.getJidByName(channel);
    }

    /**
     * The extras of an intent sent by another app, as a JSON object text (e.g.
     * {"ak_share_app_id":"..."}); "{}" when there are none.
     */
    public static String parseOuterActionData(Intent intent) {
        JSONObject json = new JSONObject();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                json.put(key, extras.get(key));
            }
        }
        return json.toJSONString();
    }

    /**
     * Logs how long a start-up step took.
     */
    public static void checkTimeDiff(long diffMs, String step) {
        if (diffMs > SLOW_STEP_MS) {
            Logger.w(TAG, "slow: " + diffMs + "ms " + step);
        } else {
            Logger.i(TAG, diffMs + "ms " + step);
        }
    }

    /**
     * Whether the system lets the app run without battery optimisation; always so before Android
     * 6, which has none.
     */
    public static boolean isIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = AppContext.get();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Whether an HTTPS server's certificate is to be checked against the system's authorities: so
     * for a server named by a domain; a server reached by IP address or plain HTTP is a private
     * deployment with a certificate of its own.
     */
    public static boolean isNeedVerifyCertificate(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        URI uri;
        try {
            uri = new URI(baseUrl.trim());
        } catch (URISyntaxException e) {
            Logger.w(TAG, "illegal url " + baseUrl);
            return false;
        }
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        boolean isIp = host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":") || host.startsWith("[");
        return !isIp && !"localhost".equalsIgnoreCase(host);
    }

    /**
     * Sends user a friend request (a subscribe presence) with the verification tips.
     *
     * @param showResult post a toast telling whether the request went out
     */
    public static void addUser(User user, String tips, boolean showResult) {
        if (user == null) {
            Logger.w(TAG, "add user failed, user is null");
            return;
        }
        try {
            UserManager.getInstance().createSubscriber(user.getJID(), user.getDisplayName(), tips);
            if (showResult) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.add_new_user));
            }
        } catch (XMPPException e) {
            logException(e);
            if (showResult) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.add_new_user_failure));
            }
        }
    }

    // ---- screens and dialogs started for the screens ----

    /**
     * Opens url in the app's web page screen.
     */
    public static void startWebActivity(String url, Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Starts cls; with a requestCode above 0 its result comes back to activity.
     */
    public static void jump(Activity activity, Class<?> cls, int requestCode, Bundle options) {
        Intent intent = new Intent(activity, cls);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivity(intent, options);
        }
    }

    /**
     * Opens the QR code scanner once the camera is allowed; purpose says what the code is for. The
     * scanned text comes back to the activity's result REQUEST_QR_SCAN as CaptureActivity.EXTRA_RESULT.
     */
    public static final int REQUEST_QR_SCAN = 54;

    public static void startQRCodeScanActivity(IBaseActivity iBase, String purpose) {
        iBase.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                Intent intent = new Intent(iBase.getActivity(), CaptureActivity.class);
                intent.putExtra("purpose", purpose);
                iBase.getActivity().startActivityForResult(intent, REQUEST_QR_SCAN);
            } else {
                handleCameraDenied(iBase);
            }
        });
    }

    /**
     * Offers the camera or the gallery for a new avatar.
     */
    public static void showDialogChooseImage(IBaseActivity iBase) {
        FragmentActivity activity = (FragmentActivity) iBase.getActivity();
        new BottomHeadPicDialog.Builder().build().show(activity.getSupportFragmentManager(), "choose_image");
    }

    /**
     * Opens the dialler with phone filled in.
     */
    public static void startCallPhone(IBaseActivity iBase, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        iBase.getActivity().startActivity(intent);
    }

    public static void handleStorageDenied(IBaseActivity iBase) {
        showPermissionDenied(iBase, "没有存储权限，无法读写文件。是否去设置中开启？");
    }

    public static void handleCameraDenied(IBaseActivity iBase) {
        showPermissionDenied(iBase, "没有相机权限，无法拍照或扫码。是否去设置中开启？");
    }

    /**
     * Says what a refused permission stops and offers the app's system settings page.
     */
    private static void showPermissionDenied(IBaseActivity iBase, String message) {
        iBase.showAlertDialog(message, v -> {
            Activity activity = iBase.getActivity();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        });
    }

    // ---- screens the first-commit screens start ----

    /**
     * Before login an intent from outside goes to the launcher, which hands it back to the main
     * screen as its purpose once logged in.
     */
    public static void startLauncherActivityIntent(Intent purpose, Activity activity) {
        Intent intent = new Intent(activity, AKeyLauncherActivity.class);
        intent.putExtra("enter_main_activity_purpose_key", purpose);
        activity.startActivity(intent);
    }

    /**
     * A link or file opened with the app (ACTION_VIEW): a web address opens in the web page
     * screen, anything else is handled as a share from outside. With needCheckLockMode and the
     * secure mode off, the lock screen comes over it until the passcode is given.
     */
    public static void handleBrowserOpenEvent(Intent intent, boolean needCheckLockMode, Activity activity) {
        Uri data = intent.getData();
        Logger.i(TAG, "open from outside:" + data);
        String scheme = data == null ? null : data.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            startWebActivity(data.toString(), activity);
        } else if (data != null) {
            handleOutsideIntent(intent, activity);
        }
        if (needCheckLockMode && !AKeyManager.isSecurity()) {
            AKeyManager.getInstance().startNowLock(activity);
        }
    }

    /**
     * Something shared from another app (text, a link or files): the user picks whom to send it
     * to; the shared extras and stream permission go along.
     */
    public static void handleOutsideIntent(Intent share, Activity activity) {
        Intent pick = new Intent(activity, UserListActivity.class);
        pick.putExtra("purpose", "share_from_outside");
        if (share.getExtras() != null) {
            pick.putExtras(share.getExtras());
        }
        if (share.getType() != null) {
            pick.putExtra("share_mime_type", share.getType());
        }
        if (share.getData() != null) {
            pick.putExtra(Intent.EXTRA_STREAM, share.getData());
        }
        pick.setClipData(share.getClipData());
        pick.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(pick);
    }

    /**
     * Opens the search of searchType ("global_search", "user_search" ...); isClassify shows the
     * results by kind.
     */
    public static void startSearchActivity(Activity activity, String searchType, boolean isClassify) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type", searchType);
        intent.putExtra("EXTRA_IS_CLASSIFY", isClassify);
        activity.startActivity(intent);
    }

    /**
     * Shows the QR code of type "userinfo" (name and account ID of a user) or "server" (a server
     * address).
     */
    public static void startQRCodeActivity(Activity activity, String type, String content, String akeyId) {
        Intent intent = new Intent(activity, UserQrCodeActivity.class);
        intent.putExtra("qr_code_type", type);
        intent.putExtra("qr_code_content", content);
        intent.putExtra("akey_id", akeyId);
        activity.startActivity(intent);
    }

    /**
     * Starts a voice or video call with the user name, or without a single peer (isSingle false) a
     * video meeting; refused while another call runs or without a connection.
     */
    public static void prepareAVCall(Activity activity, String name, boolean isVideo, boolean isSingle) {
        if (CallManager.getInstance().getmCurrentCallUser() != null) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.call_in_progress));
            return;
        }
        if (!XmppSessionManager.getInstance().isEffective()) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.net_err_op_failed));
            return;
        }
        if (!isSingle) {
            startVoIpCallActivity(activity, null, VoIpCallActivity.TYPE_VIDEO_MEETING);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Logger.w(TAG, "no one to call");
            return;
        }
        String jid = UserManager.getStrJid(name, null);
        startVoIpCallActivity(activity, jid, isVideo ? VoIpCallActivity.TYPE_VIDEO : CallTask.TYPE_VOICE);
    }

    /**
     * Opens the call screen with jid (null for a meeting); type is a CallTask or VoIpCallActivity
     * call kind.
     */
    public static void startVoIpCallActivity(Context context, String jid, int type) {
        Intent intent = new Intent(context, VoIpCallActivity.class);
        intent.putExtra(VoIpCallActivity.EXTRA_WITH, jid);
        intent.putExtra(VoIpCallActivity.EXTRA_CALL_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the chat of chatType ("single", "group", "channel", "bot", "unstable" ...) with with
     * (a JID); shareMessage is handed over to be sent there, locateMsgIds are marked.
     */
    public static void startChatActivity(Activity activity, String with, ChatMessage shareMessage,
                                         String chatType, String[] locateMsgIds) {
        if (TextUtils.isEmpty(with)) {
            Logger.w(TAG, "no one to chat with, type:" + chatType);
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_WITH, with);
        intent.putExtra(ChatActivity.EXTRA_CHAT_TYPE, chatType);
        if (locateMsgIds != null) {
            intent.putExtra(ChatActivity.EXTRA_LOCATE_IDS, locateMsgIds);
        }
        if (shareMessage != null) {
            intent.putExtra(ChatActivity.EXTRA_SHARE_TYPE, shareMessage.getType());
            intent.putExtra(ChatActivity.EXTRA_SHARE_CONTENT, shareMessage.getContent());
        }
        activity.startActivity(intent);
    }

    public static void startChannelChatActivity(Activity activity, String channelName, ChatMessage shareMessage,
                                                String[] locateMsgIds) {
        startChatActivity(activity, getChannelJid(channelName), shareMessage, "channel", locateMsgIds);
    }

    public static void startBotChatActivity(Activity activity, String botName, ChatMessage shareMessage,
                                            String[] locateMsgIds) {
        String jid = botName == null || botName.contains("@") ? botName : StringUtils.getJidByName(botName);
        startChatActivity(activity, jid, shareMessage, "bot", locateMsgIds);
    }

    /**
     * Opens a chat found by the message search at the messages msgIds; kind 1 is a single chat
     * with the user name, 2 a group by its simple name, 3 a channel.
     */
    public static void startAChatActivity(String name, int kind, String[] msgIds, Activity activity) {
        switch (kind) {
            case 1:
                startChatActivity(activity, name.contains("@") ? name : StringUtils.getJidByName(name), null,
                        "single", msgIds);
                break;
            case 2:
                startChatActivity(activity, StringUtils.getGroupNameBySimpleName(name), null, "group", msgIds);
                break;
            case 3:
                startChannelChatActivity(activity, name, null, msgIds);
                break;
            default:
                Logger.w(TAG, "unknown chat kind " + kind + " of " + name);
                break;
        }
    }

    /**
     * Starts waiting for the automatic friend request that UserManager.requestAutoAddFriend
     * prepared (UserManager.checkRequestAddFriend sends it). When it succeeds the chat with the new
     * friend opens, with shareMessage to send; the friend is the one with account ID akeyId if
     * given, otherwise the user name. finishAfter closes the calling screen then; showWaiting
     * keeps a progress dialog up meanwhile.
     */
    public static void generateAutoAddFriendSub(String name, boolean finishAfter, boolean showWaiting,
                                                IBaseActivity iBase, String akeyId, ChatMessage shareMessage) {
        if (autoAddFriendObserver != null && autoAddFriendObserver.disposable != null
                && !autoAddFriendObserver.disposable.isDisposed()) {
            autoAddFriendObserver.disposable.dispose();
        }
        if (showWaiting) {
            iBase.showPGDialog(R.string.please_wait);
        }
        autoAddFriendObserver = new AutoAddFriendObserver() {
            @Override
            public void onNext(String result) {
                Logger.i(TAG, "auto add friend " + name + ":" + result);
                iBase.dismissPGDialog();
                User friend = akeyId != null ? UserManager.getInstance().getUserByAkid(akeyId)
                        : UserManager.getInstance().getFriend(name, null);
                String jid = friend != null ? friend.getJID()
                        : akeyId == null && name != null ? UserManager.getStrJid(name, null) : null;
                if (jid != null) {
                    startChatActivity(iBase.getActivity(), jid, shareMessage, "single", null);
                } else {
                    iBase.showToast(R.string.add_new_user);
                }
                done();
            }

            @Override
            public void onError(Throwable e) {
                logRXException(e);
                iBase.dismissPGDialog();
                iBase.showToast(R.string.add_new_user_failure);
                done();
            }

            private void done() {
                if (autoAddFriendObserver == this) {
                    autoAddFriendObserver = null;
                }
                if (finishAfter) {
                    iBase.getActivity().finish();
                }
            }
        };
    }

    /**
     * Asks for the verification note of a friend request to jid; it comes back to the activity's
     * onActivityResult (request 50) as "ver_tips_key" with "aim_user".
     */
    public static void addFriend(String jid, Activity activity) {
        Intent intent = new Intent(activity, TipsInputActivity.class);
        intent.putExtra("ver_type", "add_friend_ver");
        intent.putExtra("aim_user", jid);
        activity.startActivityForResult(intent, 50);
    }

    public static void startUserInfoActivity(Activity activity, String jid) {
        startFriendInfoActivity(activity, jid, null);
    }

    /**
     * The profile of jid; groupName names the group it was reached from.
     */
    public static void startFriendInfoActivity(Activity activity, String jid, String groupName) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("aim_user", jid);
        if (groupName != null) {
            intent.putExtra("group_name_key", groupName);
        }
        activity.startActivity(intent);
    }

    public static void startChannelInfoActivity(Activity activity, String channelName) {
        Intent intent = new Intent(activity, ChannelInfoActivity.class);
        intent.putExtra(ChannelInfoActivity.EXTRA_CHANNEL, channelName);
        activity.startActivity(intent);
    }

    public static void startBotInfoActivity(Activity activity, String botName) {
        Intent intent = new Intent(activity, BotInfoActivity.class);
        intent.putExtra(BotInfoActivity.EXTRA_BOT, botName);
        activity.startActivity(intent);
    }

    public static void startGroupCardActivity(Activity activity, String mucroomName) {
        Intent intent = new Intent(activity, GroupCardActivity.class);
        intent.putExtra(GroupCardActivity.EXTRA_GROUP, mucroomName);
        activity.startActivity(intent);
    }

    /**
     * Opens the SMS app to phone, with body filled in when given.
     */
    public static void startSendSMS(Activity activity, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the file at path in an app that shows its type.
     */
    public static void openFile(Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.w(TAG, "no file to open:" + path);
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ChatUtils.getUriByFileProvider(activity, file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app opens " + path);
        }
    }

    /**
     * Lets the user choose the workflow itemId of group groupId; the choice comes back to the
     * apply screen's onActivityResult (WorkflowSelectActivity.REQUEST_SELECT).
     */
    public static void startWorkflowSelectActivity(String groupId, String itemId, WorkflowApplyActivity activity) {
        Intent intent = new Intent(activity, WorkflowSelectActivity.class);
        intent.putExtra(WorkflowSelectActivity.EXTRA_GROUP_ID, groupId);
        intent.putExtra(WorkflowSelectActivity.EXTRA_ITEM_ID, itemId);
        activity.startActivityForResult(intent, WorkflowSelectActivity.REQUEST_SELECT);
    }
}
