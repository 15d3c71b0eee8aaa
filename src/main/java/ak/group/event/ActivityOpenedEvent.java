package ak.group.event;

import android.app.Activity;

/**
 * A profile screen was opened; older ones close.
 */
public class ActivityOpenedEvent {
    private final Activity activity;

    public ActivityOpenedEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
