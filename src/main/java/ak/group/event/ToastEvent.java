package ak.group.event;

/**
 * A text to show as a toast.
 */
public class ToastEvent {
    public final String text;

    public ToastEvent(String text) {
        this.text = text;
    }
}
