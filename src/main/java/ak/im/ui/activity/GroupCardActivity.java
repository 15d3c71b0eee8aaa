package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The card of a group: the group (EXTRA_GROUP, its MUC room name) it was opened with.
 */
public class GroupCardActivity extends SwipeBackActivity {
    public static final String EXTRA_GROUP = "aim_group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "群名片", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
