package ak.push;

import ak.im.sdk.manager.IntentManager;
import ak.im.utils.Logger;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Reads the extras that a tapped push notification puts into the intent starting the app.
 */
public class PushHandler {
    private static final String TAG = "PushHandler";

    private PushHandler() {
    }

    private static class Holder {
        static final PushHandler INSTANCE = new PushHandler();
    }

    public static PushHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * messageType is the kind of notification ("single", "group" or "call") and messageBody the
     * peer's JID; both are null when the app was not opened from one.
     */
    public void handleOppoPushEvent(Activity activity, String messageType, String messageBody) {
        if (TextUtils.isEmpty(messageType)) {
            return;
        }
        Logger.i(TAG, "opened from push:" + messageType + " in " + activity.getClass().getSimpleName());
        IntentManager.getSingleton().handlePushPayload(messageType, messageBody);
    }
}
