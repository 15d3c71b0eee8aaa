package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * Changing the account id: the user jid (user_jid) it was opened with.
 */
public class ModifyAsimIdActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "修改账号", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
