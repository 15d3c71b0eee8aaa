package ak.app;

import android.content.Context;

/**
 * The application's context for code that has no context of its own; set by AKApplication.
 */
public final class ApplicationContext {
    private static Context context;

    private ApplicationContext() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /**
     * Null until the application has started.
     */
    public static Context get() {
        return context;
    }
}
