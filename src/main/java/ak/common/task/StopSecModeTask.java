/*
 * Turns security mode off through AKeyManager on an io thread, optionally behind a wait dialog,
 * and reports the outcome on the main thread through the BooleanCallback. exec shows the dialog
 * first, then builds a one-item Observable. Its single result or its error closes the dialog and
 * calls back once.
 */
package ak.common.task;

import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.Logger;
import ak.view.AKeyPGDialog;
import app.messaging.BooleanCallback;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Switches security mode off in the background and tells the caller, on the main thread, whether
 * the mode is off afterwards.
 */
public class StopSecModeTask {
    private static final String TAG = "StopSecModeTask";

    private final Context context;
    private final BooleanCallback callback;
    private final boolean showProgress;

    /**
     * @param showProgress show a wait dialog while the mode is being switched
     */
    public StopSecModeTask(Context context, BooleanCallback callback, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @SuppressLint("CheckResult")
    public void exec() {
        // Final so both subscriber lambdas can capture it; null when no progress is wanted, which
        // each branch checks before dismissing.
        final AKeyPGDialog dialog;
        if (showProgress) {
            dialog = new AKeyPGDialog(context);
            dialog.setHintText(context.getString(R.string.please_wait));
            dialog.show();
        } else {
            dialog = null;
        }
        Observable.fromCallable(() -> {
            AKeyManager.getInstance().setSecMode(context, "running_switch_off");
            // The result is read back from isSecurity after the switch, so true means the mode
            // really is off, not just that the call returned.
            return !AKeyManager.isSecurity();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stopped -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Logger.i(TAG, "security mode stopped:" + stopped);
                    if (callback != null) {
                        callback.onResult(stopped);
                    }
                }, e -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Logger.w(TAG, "stop security mode failed:" + e.getMessage());
                    if (callback != null) {
                        callback.onResult(false);
                    }
                });
    }
}
