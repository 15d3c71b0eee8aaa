/*
 * Turns the ABKey broadcasts that the input screen listens for into its activity result. A key
 * press finishes the screen with RESULT_OK. The disconnect, reconnection-error, not-found and
 * Bluetooth-off actions finish it with RESULT_CANCELED. In every case the launch intent goes back
 * as data, so the caller gets its extras back.
 */
package ak.im.blue.activity;

import ak.common.AppConstants;
import ak.im.utils.Logger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AbKeyActionReceiver extends BroadcastReceiver{
    final ABKeyKeyInputActivity activity;

    AbKeyActionReceiver(ABKeyKeyInputActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent){
        String action = intent.getAction();
        if (ABKeyKeyInputActivity.ACTION_KEY_DOWN.equals(action)) {
            activity.setResult(Activity.RESULT_OK, activity.getLaunchIntent());
            activity.finish();

            //拦截广播
            abortBroadcast();
        } else if (ABKeyKeyInputActivity.ACTION_STATE_DISCONNECT.equals(action)) {
            activity.setResult(Activity.RESULT_CANCELED, activity.getLaunchIntent());
            activity.finish();
        } else if (ABKeyKeyInputActivity.ACTION_ABKEY_RECONNECTION_EXCEPTION.equals(action)) {
            activity.setResult(Activity.RESULT_CANCELED, activity.getLaunchIntent());
            activity.finish();
        } else if (ABKeyKeyInputActivity.ACTION_STATE_NOSCANTO.equals(action)) {
            activity.setResult(Activity.RESULT_CANCELED, activity.getLaunchIntent());
            activity.finish();
        } else if (AppConstants.abkeyBluetoothCloseAction.equals(action)) {
            activity.setResult(Activity.RESULT_CANCELED, activity.getLaunchIntent());
            activity.finish();
        } else {
            Logger.i("ABKeyKeyInputActiviy", "other action is " + action);
        }
    }
}
