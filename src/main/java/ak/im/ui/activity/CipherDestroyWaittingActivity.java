package ak.im.ui.activity;

import android.os.Bundle;

import ak.im.ui.view.IntentExtrasView;

/**
 * Shown while a destroyed cipher message is hidden: the message id and hide time it was opened with.
 */
public class CipherDestroyWaittingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IntentExtrasView(this, "密文销毁", getIntent()));
        getIBaseActivity().hideRightOtherIV();
    }
}
