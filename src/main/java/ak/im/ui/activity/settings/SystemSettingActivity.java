package ak.im.ui.activity.settings;

import android.os.Bundle;

import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.view.IntentExtrasView;

/**
 * The system settings hint screen and the extras it was opened with.
 */
public class SystemSettingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "系统设置", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
