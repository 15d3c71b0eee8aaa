package ak.group.event;

/**
 * Whether the side menu may be opened by sliding.
 */
public class SlidingEnableEvent {
    public final boolean enabled;

    public SlidingEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
