/*
 * Collects the R.id values of one group of views so the code reads them from a single class, each
 * field copying the id of the same name. R.id gives one integer per name across every layout, so a
 * field here works with any layout that has a view of that name. findViewById on a layout without
 * such a view returns null. A name missing from the layouts stops the build here.
 */
package ak.common;

import ak.im.R;

/**
 * View ids of the main screen, its sliding menu and its popup the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class IdRes {
    /**
     * Entries are sorted in ASCII order, which puts ivTitleName before iv_homepage_btn because 'T'
     * comes before '_'; a new id goes in its sorted place.
     */
    public static final int add_friend = R.id.add_friend;
    public static final int akey_team = R.id.akey_team;
    public static final int aukey_online_img = R.id.aukey_online_img;
    public static final int fragment_container = R.id.fragment_container;
    public static final int group_chat = R.id.group_chat;
    public static final int ivTitleName = R.id.ivTitleName;
    public static final int iv_homepage_btn = R.id.iv_homepage_btn;
    public static final int iv_modify = R.id.iv_modify;
    public static final int iv_navi_back = R.id.iv_navi_back;
    public static final int iv_search = R.id.iv_search;
    public static final int iv_share_btn = R.id.iv_share_btn;
    public static final int iv_user_dlp = R.id.iv_user_dlp;
    public static final int ll_buy_enterprise = R.id.ll_buy_enterprise;
    public static final int ll_head = R.id.ll_head;
    public static final int ll_share_akchat = R.id.ll_share_akchat;
    public static final int lv_online_device = R.id.lv_online_device;
    public static final int main_navigator_bottom_bar = R.id.main_navigator_bottom_bar;
    public static final int message_paopao_txt = R.id.message_paopao_txt;
    public static final int more_btn = R.id.more_btn;
    public static final int my_enterprise_layout = R.id.my_enterprise_layout;
    public static final int my_enterprise_name_txt = R.id.my_enterprise_name_txt;
    public static final int qr_code = R.id.qr_code;
    public static final int rlHomePage = R.id.rlHomePage;
    public static final int rl_bg = R.id.rl_bg;
    public static final int rl_title_bar = R.id.rl_title_bar;
    public static final int root_view = R.id.root_view;
    public static final int scan = R.id.scan;
    /**
     * IdRes2 has a serverRV and other server views; serverList is a separate name with its own id.
     */
    public static final int serverList = R.id.serverList;
    public static final int sex_icon = R.id.sex_icon;
    public static final int start_settings_layout = R.id.start_settings_layout;
    /**
     * The tab ids come in seven pairs, a tab_X name and a tab_X_layout name, for app, contacts,
     * fortune, mall, me, message and news. Each pair is two distinct ids.
     */
    public static final int tab_app = R.id.tab_app;
    public static final int tab_app_layout = R.id.tab_app_layout;
    public static final int tab_contacts = R.id.tab_contacts;
    public static final int tab_contacts_layout = R.id.tab_contacts_layout;
    public static final int tab_fortune = R.id.tab_fortune;
    public static final int tab_fortune_layout = R.id.tab_fortune_layout;
    public static final int tab_mall = R.id.tab_mall;
    public static final int tab_mall_layout = R.id.tab_mall_layout;
    public static final int tab_me = R.id.tab_me;
    public static final int tab_me_layout = R.id.tab_me_layout;
    public static final int tab_message = R.id.tab_message;
    public static final int tab_message_layout = R.id.tab_message_layout;
    public static final int tab_news = R.id.tab_news;
    public static final int tab_news_layout = R.id.tab_news_layout;
    public static final int topRightTV = R.id.topRightTV;
    public static final int tvHomePage = R.id.tvHomePage;
    public static final int tvVipSatellite = R.id.tvVipSatellite;
    public static final int tv_asimid = R.id.tv_asimid;
    public static final int tv_broadcast_message = R.id.tv_broadcast_message;
    public static final int tv_buy_enterprise = R.id.tv_buy_enterprise;
    public static final int tv_ca = R.id.tv_ca;
    public static final int tv_jct_main_title = R.id.tv_jct_main_title;
    public static final int tv_main_title = R.id.tv_main_title;
    public static final int tv_my_nick = R.id.tv_my_nick;
    public static final int tv_set_pwd = R.id.tv_set_pwd;
    public static final int tv_share_akchat = R.id.tv_share_akchat;
    public static final int user_asimid_layout = R.id.user_asimid_layout;
    public static final int user_avatar_img = R.id.user_avatar_img;
    public static final int user_device_layout = R.id.user_device_layout;
    public static final int v_fake_status_bar = R.id.v_fake_status_bar;
    public static final int video_call = R.id.video_call;
    public static final int view_line_fourth = R.id.view_line_fourth;

    /**
     * Private, and nothing in the class calls it, so no instance is ever made.
     */
    private IdRes() {
    }
}
