package ak.im.sdk.manager;

import ak.im.utils.Logger;
import app.im.module.User;

/**
 * The call in progress: the user on the other end while a voice or video call runs, null when
 * there is none.
 */
public class CallManager {
    private static final String TAG = "CallManager";

    private volatile User mCurrentCallUser;

    private CallManager() {
    }

    private static class InstanceHolder {
        static final CallManager INSTANCE = new CallManager();
    }

    public static CallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public User getmCurrentCallUser() {
        return mCurrentCallUser;
    }

    /**
     * Set when a call starts, null when it ends.
     */
    public void setmCurrentCallUser(User user) {
        Logger.i(TAG, user == null ? "call ended" : "call with " + user.getName());
        mCurrentCallUser = user;
    }
}
