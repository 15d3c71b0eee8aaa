package ak.event;

import android.content.Intent;

/**
 * An intent to be handled by the screen of targetClass once it is shown.
 */
public class AKIntentPurposeEvent {
    public final Class<?> targetClass;
    public final Intent purposeIntent;

    public AKIntentPurposeEvent(Class<?> targetClass, Intent purposeIntent) {
        this.targetClass = targetClass;
        this.purposeIntent = purposeIntent;
    }
}
