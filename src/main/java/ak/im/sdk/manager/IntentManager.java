package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.utils.ActivityUtils;
import ak.im.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Holds what a push notification that opened the app points at (a chat, or a call), until the
 * main screen can open it after login.
 */
public class IntentManager {
    private static final String TAG = "IntentManager";
    public static final String PUSH_TYPE_SINGLE = "single";
    public static final String PUSH_TYPE_GROUP = "group";
    /** An audio or video call; its chat is the caller's. */
    public static final String PUSH_TYPE_CALL = "call";

    private String pendingType;
    private String pendingWith;

    private IntentManager() {
    }

    private static class Holder {
        static final IntentManager INSTANCE = new IntentManager();
    }

    public static IntentManager getSingleton() {
        return Holder.INSTANCE;
    }

    /**
     * pushData is the payload of a tapped notification: JSON {"type": "single" | "group" | "call",
     * "with": the peer's JID}. Null when the app was not opened from one.
     */
    public void handleHuaWeiPushEvent(Context context, String pushData) {
        if (TextUtils.isEmpty(pushData)) {
            return;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(pushData);
        } catch (Exception e) {
            Logger.w(TAG, "illegal push data:" + pushData);
            return;
        }
        handlePushPayload(json.getString("type"), json.getString("with"));
    }

    /**
     * Keeps the notification's target: type is "single", "group" or "call", with the peer's JID.
     */
    public synchronized void handlePushPayload(String type, String with) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(with)) {
            Logger.w(TAG, "push without type or peer, type:" + type);
            return;
        }
        pendingType = type;
        pendingWith = with;
        Logger.i(TAG, "pending push:" + type);
    }

    /**
     * Opens the chat a tapped message notification points at, once.
     */
    public void handleChatIntent() {
        String type;
        String with;
        synchronized (this) {
            if (!PUSH_TYPE_SINGLE.equals(pendingType) && !PUSH_TYPE_GROUP.equals(pendingType)) {
                return;
            }
            type = pendingType;
            with = pendingWith;
            pendingType = null;
            pendingWith = null;
        }
        openChat(with, type);
    }

    /**
     * Opens the caller's chat when a call notification opened the app, once; the call itself
     * comes in over the call service.
     */
    public void checkAVPushIntent() {
        String with;
        synchronized (this) {
            if (!PUSH_TYPE_CALL.equals(pendingType)) {
                return;
            }
            with = pendingWith;
            pendingType = null;
            pendingWith = null;
        }
        openChat(with, PUSH_TYPE_SINGLE);
    }

    private void openChat(String with, String chatType) {
        Activity top = AKApplication.getTopActivity();
        if (top == null) {
            Logger.w(TAG, "no activity to open the chat with " + with);
            return;
        }
        ActivityUtils.startChatActivity(top, with, null, chatType, null);
    }
}
