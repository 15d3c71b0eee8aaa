package ak.common;

import ak.im.R;

/**
 * Colour resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class ColorResources {
    public static final int transparent_absolute = R.color.transparent_absolute;

    private ColorResources() {
    }
}
