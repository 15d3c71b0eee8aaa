/*
 * In onCreate a single update on an IO thread sets status "hide" on every im_msg_his row whose
 * security is encryption or raw_encryption and whose timestamp is not after the given time. The
 * row count comes back on the main thread and is logged, then the broadcast goes out and the
 * screen finishes. On an error the screen only logs and finishes, and no broadcast is sent.
 */
package ak.im.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import ak.common.AppConstants;
import ak.database.DatabaseHelper;
import ak.im.R;
import ak.im.utils.Logger;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shown while the secret (encrypted) messages up to hideAll_CipherMessages_time are hidden on a
 * remote order (message_id); then the open screens are told by deleteAllCipherMsgAction and it
 * closes.
 */
public class CipherDestroyWaittingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cipher_destroy_waitting);
        getIBaseActivity().hideRightOtherIV();
        String time = getIntent().getStringExtra("hideAll_CipherMessages_time");
        Observable.fromCallable(() -> {
            DatabaseHelper helper = DatabaseHelper.getDataBaseHelper();
            // Without a database helper nothing is updated and 0 is reported, so the broadcast
            // still goes out.
            if (helper == null) return 0;
            ContentValues cv = new ContentValues();
            cv.put("status", "hide");
            // A missing time is replaced by "0" so that no null is bound into the query.
            return helper.update("im_msg_his", cv, "security IN (?,?) AND timestamp<=?",
                    new String[]{"encryption", "raw_encryption", time == null ? "0" : time});
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<Integer>bindAutoDispose())
                .subscribe(n -> {
                    Logger.i("CipherDestroyWaittingActivity", "hid " + n + " cipher messages, order " + getIntent().getStringExtra("message_id"));
                    // The broadcast follows the completed update, so screens that reload on it
                    // already see the rows hidden.
                    sendBroadcast(new Intent(AppConstants.deleteAllCipherMsgAction));
                    finish();
                }, e -> {
                    Logger.w("CipherDestroyWaittingActivity", "failed to hide cipher messages, order " + getIntent().getStringExtra("message_id") + ": " + e);
                    finish();
                });
    }
}
