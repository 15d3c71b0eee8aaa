/*
 * Shows a fixed title over an IntentExtrasView of the opening intent's extras, then calls
 * hideRightOtherIV on the base activity.
 */
package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * Picking contacts: the purpose it was opened with.
 */
public class UserListActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "选择联系人", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
