package ak.im.utils;

import ak.im.R;
import ak.im.sdk.manager.CallManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.ui.activity.IBaseActivity;
import app.im.module.User;

/**
 * Starts a call with a user from a screen: refused while another call runs or without a
 * connection, otherwise the call screen opens for the user.
 */
public class CallTask {
    public static final int TYPE_VOICE = 1;
    /** The secure ("unstable") call. */
    public static final int TYPE_UNSTABLE = 2;

    private final IBaseActivity activity;
    private final User user;
    private final int callType;

    public CallTask(IBaseActivity activity, User user, int callType) {
        this.activity = activity;
        this.user = user;
        this.callType = callType;
    }

    public void makeCall() {
        if (user == null) {
            Logger.w("CallTask", "no user to call");
            return;
        }
        if (CallManager.getInstance().getmCurrentCallUser() != null) {
            activity.showToast(R.string.call_in_progress);
            return;
        }
        if (!XmppSessionManager.getInstance().isEffective()) {
            activity.showToast(R.string.net_err_op_failed);
            return;
        }
        Logger.i("CallTask", "call " + user.getJID() + ",type:" + callType);
        ActivityUtils.startVoIpCallActivity(activity.getContext(), user.getJID(), callType);
    }
}
