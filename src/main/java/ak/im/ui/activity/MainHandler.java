package ak.im.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the profile screen: message 1 says the user was looked up and the
 * screen is to be filled.
 */
class MainHandler extends Handler {
    private final UserInfoActivity owner;

    MainHandler(UserInfoActivity owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && !owner.isFinishing()) {
            owner.updateUserInfo();
        }
    }
}
