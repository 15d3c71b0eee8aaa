package ak.im.ui.activity.settings;

import android.os.Bundle;

import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.view.IntentExtrasView;

/**
 * The devices online with this account and the extras it was opened with.
 */
public class ManageOnlineSessionsActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "在线设备", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
