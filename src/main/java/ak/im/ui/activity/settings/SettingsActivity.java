package ak.im.ui.activity.settings;

import android.os.Bundle;

import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.view.IntentExtrasView;

/**
 * The settings screen and the extras it was opened with.
 */
public class SettingsActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "设置", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
