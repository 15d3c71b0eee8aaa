package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The preview of a group not joined: the group name (aim_group) it was opened with.
 */
public class GroupPreviewActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "群资料", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
