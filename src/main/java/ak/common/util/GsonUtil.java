package ak.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's shared Gson. HTML characters are written as they are, since the JSON goes to Flutter
 * pages and web code rather than into HTML.
 */
public final class GsonUtil {
    private static final Gson AK_GSON = new GsonBuilder().disableHtmlEscaping().create();

    private GsonUtil() {
    }

    public static Gson akGson() {
        return AK_GSON;
    }
}
