package ak.im.ui.activity;

import android.view.View;

/**
 * The voice call button of the profile screen.
 */
class VoipClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;

    VoipClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.makeCall();
    }
}
