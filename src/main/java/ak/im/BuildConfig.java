package ak.im;

/**
 * Build constants of the app.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ak.im";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    /**
     * Images of the first-run guide pages, in order; AKeyLauncherActivity shows no guide when this
     * is empty.
     */
    public static final int[] GUIDE_RES_ID = {R.drawable.guide_page_1, R.drawable.guide_page_2};

    private BuildConfig() {
    }
}
