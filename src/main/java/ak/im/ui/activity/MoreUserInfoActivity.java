package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * More about a user: the user jid (aim_user) it was opened with.
 */
public class MoreUserInfoActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "更多资料", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
