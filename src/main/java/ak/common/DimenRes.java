package ak.common;

import ak.im.R;

/**
 * Dimension resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class DimenRes {
    public static final int search_bar_iv_ml2 = R.dimen.search_bar_iv_ml2;
    public static final int shadow_width = R.dimen.shadow_width;
    public static final int slidingmenu_offset = R.dimen.slidingmenu_offset;

    private DimenRes() {
    }
}
