package ak.im.utils;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus (the default EventBus).
 */
public final class EventBusHelper {
    private EventBusHelper() {
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * A subscriber already registered is left as it is, so screens may call this on every start.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
