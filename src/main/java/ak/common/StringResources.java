package ak.common;

import ak.im.R;

/**
 * String resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class StringResources {
    public static final int app_name = R.string.app_name;

    private StringResources() {
    }
}
