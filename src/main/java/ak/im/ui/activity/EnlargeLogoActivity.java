package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The enlarged logo screen and the extras it was opened with (which picture).
 */
public class EnlargeLogoActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "查看大图", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
