/*
 * Holds three int constants with consecutive values starting at 2130903040.
 */
package ak.common;

public final class MiscResources {
    public static final int country_code_list = 2130903040;
    public static final int refresh_color = 2130903041;
    public static final int week_day = 2130903042;
}
