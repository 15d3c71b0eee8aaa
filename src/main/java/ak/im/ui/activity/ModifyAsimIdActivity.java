/*
 * Lets the user enter an account id and submit it to the server, then keeps the accepted id as the
 * local own user and returns it to the caller. The update runs on the io scheduler and answers on
 * the main thread, tied to this activity's lifetime through bindAutoDispose, with the progress
 * dialog shown from the tap until either answer arrives.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import ak.im.R;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import app.im.module.User;
import com.asim.protobuf.Akeychat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Setting the account id (once) for the user of user_jid: the id is set on the server (public
 * info 17), kept as mine, and handed back as modify_asim_id with share_asim_id when it is to be
 * shared.
 */
public class ModifyAsimIdActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_asim_id);
        getIBaseActivity().hideRightOtherIV();
        EditText input = findViewById(R.id.et_asim_id);
        CheckBox share = findViewById(R.id.cb_share_asim_id);
        findViewById(R.id.btn_asim_id_ok).setOnClickListener(v -> {
            String id = input.getText().toString().trim();
            // Empty or whitespace-only input is ignored without a message.
            if (TextUtils.isEmpty(id)) return;
            Map<Integer, Object> update = new HashMap<>();
            update.put(17, id);
            // Shown before subscribing; both the success and the error branch dismiss it.
            getIBaseActivity().showPGDialog(R.string.please_wait);
            UserManager.getInstance().updateUserPublicInfoWithRX(update)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(this.<Akeychat.UserPublicSetResponse>bindAutoDispose())
                    .subscribe(response -> {
                        getIBaseActivity().dismissPGDialog();
                        // A non-zero return code means the server refused; its description is
                        // toasted and the screen stays open for another try.
                        if (response.getResult().getReturnCode() != 0) {
                            getIBaseActivity().showToast(response.getResult().getDescription());
                            return;
                        }
                        // The local user is changed only after the server accepts, and takes the
                        // server's version code so the my_public_info sync record matches it.
                        User me = UserManager.getInstance().getUserMe();
                        me.setAkeyId(id);
                        me.setVersionCode(response.getVersioncode());
                        UserManager.getInstance().setUserMe(me);
                        SyncManager.getSingleton().updateSyncInfo("my_public_info", me.getVersionCode());
                        Intent data = new Intent();
                        data.putExtra("modify_asim_id", id);
                        data.putExtra("share_asim_id", share.isChecked());
                        // The caller gets the id, and whether the box was ticked, only on success.
                        setResult(RESULT_OK, data);
                        finish();
                    }, e -> {
                        // On a failed request a generic toast is shown and the screen stays open,
                        // with the typed id still in place.
                        getIBaseActivity().dismissPGDialog();
                        getIBaseActivity().showToast(getString(R.string.update_user_me_fail));
                    });
        });
    }
}
