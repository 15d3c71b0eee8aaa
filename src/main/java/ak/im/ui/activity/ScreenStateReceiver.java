package ak.im.ui.activity;

import ak.common.AppConstants;
import ak.common.task.StopSecModeTask;
import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen and system-dialog broadcasts of the main screen. Leaving the app (home key, recent apps,
 * screen off, app lock) stops security mode when it is set to close by itself; coming back (screen
 * on, app unlock) starts the passcode lock.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";
    private final MainActivity owner;

    ScreenStateReceiver(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(TAG, "receive action:" + action);
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // The reason is "homekey" or "recentapps" when the app is left; the power menu
            // ("globalactions") keeps it in front.
            String reason = intent.getStringExtra(owner.reasonKey);
            if (reason != null && !owner.globalActionsKey.equals(reason)) {
                stopSecModeIfAutoClose();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action) || AppConstants.screenLockAction.equals(action)) {
            stopSecModeIfAutoClose();
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || AppConstants.screenUnlockAction.equals(action)) {
            AKeyManager.getInstance().startNowLock(owner);
        }
    }

    private void stopSecModeIfAutoClose() {
        if (AppConfigManager.getInstance().isSecurityAutoClose() && AKeyManager.isSecurity()) {
            new StopSecModeTask(owner, success -> {
                if (success) {
                    owner.showToast(owner.getString(R.string.sec_mode_stop));
                }
            }, false).exec();
        }
    }
}
