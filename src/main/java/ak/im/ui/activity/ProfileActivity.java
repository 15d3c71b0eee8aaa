package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The own profile screen and the extras it was opened with.
 */
public class ProfileActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "个人资料", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
