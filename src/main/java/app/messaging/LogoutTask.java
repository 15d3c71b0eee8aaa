package app.messaging;

import ak.application.AKApplication;
import ak.common.AppContext;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Logs the user out: the app's exit work, the stored credentials cleared as asked, the core
 * service stopped (which ends the XMPP session), and the login screen shown again.
 */
public class LogoutTask {
    private static final String TAG = "LogoutTask";

    private final Activity activity;
    private final int reason;
    private final boolean needClearUsername;
    private final boolean needClearPassword;
    private final boolean needGoLauncher;

    /**
     * A logout that keeps the account name, forgets the password and returns to the login screen.
     *
     * @param reason why the user is logged out, handed to the app's exit work
     */
    public LogoutTask(Activity activity, int reason) {
        this(activity, reason, false, true, true);
    }

    public LogoutTask(Activity activity, int reason, boolean needClearUsername, boolean needClearPassword,
                      boolean needGoLauncher) {
        this.activity = activity;
        this.reason = reason;
        this.needClearUsername = needClearUsername;
        this.needClearPassword = needClearPassword;
        this.needGoLauncher = needGoLauncher;
    }

    public void start() {
        Logger.i(TAG, "logout, reason:" + reason + ",clear name:" + needClearUsername + ",clear pwd:" + needClearPassword);
        Context context = activity != null ? activity : AppContext.get();
        ((AKApplication) context.getApplicationContext()).doPreparedWorkBeforeExit(reason, null);
        AKApplication.setAppHadLogin(false);
        // Cleared here before the login screen reads them, so it does not log in again.
        if (needClearPassword) {
            AppConfigManager.getInstance().setPassword("");
        }
        if (needClearUsername) {
            AppConfigManager.getInstance().setUsername("");
        }
        AppContext.sendStopService(needClearUsername, needClearPassword, false);
        if (needGoLauncher) {
            Intent intent = new Intent(context, AKeyLauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
