package ak.im.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The key's state changed (aukeyStatusUpdateAction): the search screen follows the new security
 * state, and outside secure mode hides the secret results again.
 */
class JoinStatusReceiver extends BroadcastReceiver {
    private final SearchActivity activity;

    JoinStatusReceiver(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshSecurityTheme();
    }
}
