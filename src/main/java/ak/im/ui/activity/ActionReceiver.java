package ak.im.ui.activity;

import ak.im.utils.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the call-state broadcasts (video call status, voice VPN) while the profile screen is in
 * front and redraws its call buttons from the new state.
 */
class ActionReceiver extends BroadcastReceiver {
    private final UserInfoActivity owner;

    ActionReceiver(UserInfoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("UserInfoActivity", "receive action:" + intent.getAction());
        if (owner.user != null) {
            owner.updateUserInfo();
        }
    }
}
