package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The certificate screen and the extras it was opened with.
 */
public class CertManageActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "证书管理", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
