package ak.common;

import ak.im.R;

/**
 * Colour resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class ColorRes {
    public static final int green_68 = R.color.green_68;
    public static final int sec_title_txt_color = R.color.sec_title_txt_color;
    public static final int sec_title_unpress = R.color.sec_title_unpress;
    public static final int slidingview_myinfo_text_unmodifiable = R.color.slidingview_myinfo_text_unmodifiable;
    public static final int transparent_absolute = R.color.transparent_absolute;
    public static final int unsec_title_txt_color = R.color.unsec_title_txt_color;
    public static final int unsec_title_unpress = R.color.unsec_title_unpress;
    public static final int white = R.color.white;
    public static final int white6 = R.color.white6;

    private ColorRes() {
    }
}
