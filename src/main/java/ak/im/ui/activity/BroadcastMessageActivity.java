package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The broadcast message screen and the extras it was opened with.
 */
public class BroadcastMessageActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "广播消息", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
