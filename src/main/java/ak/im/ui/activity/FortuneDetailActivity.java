package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The fortune details screen and the extras it was opened with.
 */
public class FortuneDetailActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "财富明细", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
