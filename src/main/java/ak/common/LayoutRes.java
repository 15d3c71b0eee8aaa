package ak.common;

import ak.im.R;

/**
 * Layout resource ids the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class LayoutRes {
    public static final int abkey_keyfeedback = R.layout.abkey_keyfeedback;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_notification_detail = R.layout.activity_notification_detail;
    public static final int activity_server_list = R.layout.activity_server_list;
    public static final int country_selector_activity = R.layout.country_selector_activity;
    public static final int more_popup_win_layout = R.layout.more_popup_win_layout;
    public static final int search_layout = R.layout.search_layout;
    public static final int server_item_layout = R.layout.server_item_layout;
    public static final int slide_menu = R.layout.slide_menu;

    private LayoutRes() {
    }
}
