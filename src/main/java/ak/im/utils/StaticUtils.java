package ak.im.utils;

/**
 * Keys and values that screens pass to each other in intents.
 */
public final class StaticUtils {
    /** Extra naming what the opened screen shows. */
    public static final String SELECT_ITEM_PATH = "select_item_path";
    /** SELECT_ITEM_PATH value: the user's head portrait (avatar or logo). */
    public static final String HEAD_PORTRAIT = "head_portrait";

    private StaticUtils() {
    }
}
