package ak.group.event;

import android.content.Intent;

/**
 * An intent from outside the app, for the launcher screen launcherClass.
 */
public class OutsideIntentEvent {
    public Intent intent;
    public Class<?> launcherClass;
}
