package ak.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;

/**
 * Robolectric drops the main looper's messages when a test ends; EventBus's main-thread poster then
 * waits for ever for the message it had sent, and no event posted off the main thread reaches an
 * onEventMainThread again. A message to the poster lets it start over, as in a fresh process.
 */
public final class MainThreadEvents {
    private MainThreadEvents() {
    }

    public static void restart() {
        try {
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Handler poster = (Handler) field.get(EventBus.getDefault());
            poster.sendMessage(poster.obtainMessage());
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
