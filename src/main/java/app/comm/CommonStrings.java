package app.comm;

/**
 * Shared string helpers.
 */
public final class CommonStrings {
    private CommonStrings() {
    }

    /**
     * The empty string, appended to turn a value into its text form.
     */
    public static String getEmptyString() {
        return "";
    }
}
