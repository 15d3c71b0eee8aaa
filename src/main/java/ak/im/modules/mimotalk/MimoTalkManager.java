package ak.im.modules.mimotalk;

import ak.group.event.SatelliteConnectEvent;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.im.module.User;

import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

/**
 * MimoTalk: reaching a contact outside the app, through other apps (WeChat, WhatsApp, SMS, e-mail)
 * or satellite (Thuraya phones, the Beidou terminal linked over Bluetooth), and the user's own
 * satellite session.
 */
public class MimoTalkManager {
    private static final String TAG = "MimoTalkManager";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SATELLITE_SESSION_PREFIX = "satellite-";

    private volatile BluetoothSocket satelliteLink;

    private MimoTalkManager() {
    }

    private static class InstanceHolder {
        static final MimoTalkManager INSTANCE = new MimoTalkManager();
    }

    public static MimoTalkManager obtainInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The "with" of the user's own satellite session.
     */
    public String obtainSessionWith() {
        return SATELLITE_SESSION_PREFIX + AppConfigManager.getInstance().getUsername();
    }

    /**
     * Takes the link to the Beidou terminal once its socket is connected; a former link is closed.
     */
    public void attachSatelliteLink(BluetoothSocket socket) {
        BluetoothSocket old = satelliteLink;
        satelliteLink = socket;
        if (old != null && old != socket) close(old);
        Logger.i(TAG, "satellite link up:" + socket.getRemoteDevice());
        EventBusHelper.sendEvent(new SatelliteConnectEvent());
    }

    /**
     * Beidou mode: a Beidou terminal is linked, so messages can go by satellite.
     */
    public boolean isSatelliteConnected() {
        BluetoothSocket link = satelliteLink;
        return link != null && link.isConnected();
    }

    /**
     * WeChat can't be opened at a contact: the contact's WeChat name is copied for pasting and
     * WeChat is started.
     */
    public void prepareSendWeChatMessage(String jid, IBaseActivity activity) {
        User user = contact(jid);
        if (user == null || TextUtils.isEmpty(user.getWeChatNick())) {
            Logger.w(TAG, "no wechat name of " + jid);
            return;
        }
        Context context = activity.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("wechat", user.getWeChatNick()));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            Logger.w(TAG, "wechat is not installed");
            return;
        }
        start(activity, intent);
    }

    /**
     * Opens the satellite session at the contact's Beidou id; needs the Beidou terminal linked.
     */
    public void prepareSendBDMessage(String jid, IBaseActivity activity) {
        User user = contact(jid);
        if (user == null || TextUtils.isEmpty(user.getBdsId())) {
            Logger.w(TAG, "no beidou id of " + jid);
            return;
        }
        if (!isSatelliteConnected()) {
            Logger.w(TAG, "no beidou terminal linked");
            return;
        }
        ak.im.utils.ActivityUtils.startChatActivity(activity.getActivity(), user.getBdsId(), null,
                "session_type_my_satellite", null);
    }

    /**
     * A Thuraya id is a satellite phone number: a text message to it is prepared.
     */
    public void prepareSendThurayaMessage(String jid, IBaseActivity activity) {
        User user = contact(jid);
        if (user == null || TextUtils.isEmpty(user.getThurayaId())) {
            Logger.w(TAG, "no thuraya id of " + jid);
            return;
        }
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.getThurayaId())));
    }

    public void prepareSendWhatsAppMessage(String jid, IBaseActivity activity) {
        User user = contact(jid);
        if (user == null || TextUtils.isEmpty(user.getWhatsAppId())) {
            Logger.w(TAG, "no whatsapp id of " + jid);
            return;
        }
        String number = user.getWhatsAppId().replaceAll("[^0-9]", "");
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number)));
    }

    public void prepareSendSMSMessage(String jid, IBaseActivity activity) {
        User user = contact(jid);
        if (user == null || TextUtils.isEmpty(user.getPhone())) {
            Logger.w(TAG, "no phone of " + jid);
            return;
        }
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.getPhone())));
    }

    public void prepareSendEmailMessage(String jid, IBaseActivity activity) {
        User user = contact(jid);
        if (user == null || TextUtils.isEmpty(user.getEmailAddress())) {
            Logger.w(TAG, "no email of " + jid);
            return;
        }
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + user.getEmailAddress())));
    }

    private static User contact(String jid) {
        return TextUtils.isEmpty(jid) ? null : UserManager.getInstance().getUserInfoByName(jid, false, false, null);
    }

    private static void start(IBaseActivity activity, Intent intent) {
        try {
            activity.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app for " + intent.getData());
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.w(TAG, "close satellite link:" + e.getMessage());
        }
    }
}
