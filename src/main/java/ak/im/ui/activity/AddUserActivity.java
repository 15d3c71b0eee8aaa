package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * Adding a friend: the screen and the extras it was opened with.
 */
public class AddUserActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "添加好友", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
