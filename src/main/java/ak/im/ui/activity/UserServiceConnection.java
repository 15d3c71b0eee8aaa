package ak.im.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The profile screen's binding to the core service: serviceFlag tells whether it is bound.
 */
class UserServiceConnection implements ServiceConnection {
    private final UserInfoActivity activity;

    UserServiceConnection(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceFlag = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceFlag = false;
    }
}
