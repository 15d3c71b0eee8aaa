/*
 * Gives the code one place to read drawable ids from: each field copies the R.drawable id of the
 * same name, so a drawable missing from the resources stops the build at this class. The class
 * holds no state and cannot be instantiated.
 */
package ak.common;

import ak.im.R;

/**
 * Drawable resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class DrawableRes {
    /**
     * The fields are listed in ASCII order of their names, so each one is found, and a new one
     * added, by its name.
     */
    public static final int bg_menu_female = R.drawable.bg_menu_female;
    public static final int bg_menu_male = R.drawable.bg_menu_male;
    public static final int ic_avatar_notice_friends = R.drawable.ic_avatar_notice_friends;
    public static final int ic_avatar_notice_groups = R.drawable.ic_avatar_notice_groups;
    public static final int ic_female_white = R.drawable.ic_female_white;
    public static final int ic_main_plus = R.drawable.ic_main_plus;
    public static final int ic_main_plus_unse = R.drawable.ic_main_plus_unse;
    public static final int ic_male_white = R.drawable.ic_male_white;
    public static final int ic_menu_unse = R.drawable.ic_menu_unse;
    public static final int ic_search = R.drawable.ic_search;
    public static final int ic_search_unse = R.drawable.ic_search_unse;
    public static final int ic_user_avatar = R.drawable.ic_user_avatar;
    public static final int main_akey = R.drawable.main_akey;
    public static final int main_akey_security = R.drawable.main_akey_security;
    public static final int sec_title_selector = R.drawable.sec_title_selector;
    public static final int sec_title_unpress = R.drawable.sec_title_unpress;
    public static final int unsec_title_selector = R.drawable.unsec_title_selector;
    public static final int unsec_title_unpress = R.drawable.unsec_title_unpress;

    /**
     * The private constructor keeps the class a holder of static ids only.
     */
    private DrawableRes() {
    }
}
