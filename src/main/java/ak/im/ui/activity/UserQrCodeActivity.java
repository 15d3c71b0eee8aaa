package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * The own QR code screen and the extras it was opened with.
 */
public class UserQrCodeActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "我的二维码", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
