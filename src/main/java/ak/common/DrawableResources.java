package ak.common;

import ak.im.R;

/**
 * Drawable resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class DrawableResources {
    public static final int ic_app_logo = R.drawable.ic_app_logo;

    private DrawableResources() {
    }
}
