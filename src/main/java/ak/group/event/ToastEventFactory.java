package ak.group.event;

import ak.im.utils.StringUtils;

/**
 * Builds the toast events posted on the event bus.
 */
public final class ToastEventFactory {
    private ToastEventFactory() {
    }

    public static ToastEvent newToastEvent(String text) {
        return new ToastEvent(text);
    }

    public static ToastEvent newToastEvent(int resId) {
        return new ToastEvent(StringUtils.getStrByResId(resId));
    }
}
