/*
 * Collects the R.id values of a second group of views, each field copying the id of the same name.
 * The ids come from the same R.id table as IdRes, so a view name resolves to one integer whichever
 * holder reads it. findViewById returns null on a layout that lacks the view.
 */
package ak.common;

import ak.im.R;

/**
 * View ids of the search, country, server list, notification detail and key input screens the code reads through this holder; each is the value aapt gives in ak.im.R.
 */
public final class IdRes2 {
    /**
     * Sorted in ASCII order: capitals come before lower case, so mTVTitleName sits before
     * main_head.
     */
    public static final int alphabeticTxt = R.id.alphabeticTxt;
    public static final int countryList = R.id.countryList;
    public static final int empty_search_result_layout = R.id.empty_search_result_layout;
    public static final int global_search_input = R.id.global_search_input;
    public static final int iv_1 = R.id.iv_1;
    public static final int key_countdown_name = R.id.key_countdown_name;
    public static final int ll_search_content = R.id.ll_search_content;
    public static final int mBtnAccept = R.id.mBtnAccept;
    public static final int mBtnReject = R.id.mBtnReject;
    public static final int mCLInfoRoot = R.id.mCLInfoRoot;
    public static final int mIVAvatar = R.id.mIVAvatar;
    public static final int mIVBack = R.id.mIVBack;
    public static final int mIVTitleImg = R.id.mIVTitleImg;
    public static final int mLayoutApproval = R.id.mLayoutApproval;
    public static final int mTVAdditionalMsg = R.id.mTVAdditionalMsg;
    public static final int mTVGroupName = R.id.mTVGroupName;
    public static final int mTVMoreInfo = R.id.mTVMoreInfo;
    public static final int mTVName = R.id.mTVName;
    public static final int mTVStatus = R.id.mTVStatus;
    public static final int mTVTitleName = R.id.mTVTitleName;
    public static final int main_head = R.id.main_head;
    public static final int search_result_list = R.id.search_result_list;
    public static final int search_text = R.id.search_text;
    public static final int selectedCountryCode = R.id.selectedCountryCode;
    public static final int selectedCountryName = R.id.selectedCountryName;
    /**
     * Six ids start with server: serverDesTV, serverDomainTV, serverIV, serverNameTV, serverRV and
     * serverStatusTV.
     */
    public static final int serverDesTV = R.id.serverDesTV;
    public static final int serverDomainTV = R.id.serverDomainTV;
    public static final int serverIV = R.id.serverIV;
    public static final int serverNameTV = R.id.serverNameTV;
    public static final int serverRV = R.id.serverRV;
    public static final int serverStatusTV = R.id.serverStatusTV;
    public static final int sidebar = R.id.sidebar;
    /**
     * Six tv_search_ ids follow, for all, bot, channel, friend, group and msg.
     */
    public static final int tv_search_all = R.id.tv_search_all;
    public static final int tv_search_bot = R.id.tv_search_bot;
    public static final int tv_search_channel = R.id.tv_search_channel;
    public static final int tv_search_friend = R.id.tv_search_friend;
    public static final int tv_search_group = R.id.tv_search_group;
    public static final int tv_search_msg = R.id.tv_search_msg;
    public static final int tv_title_back = R.id.tv_title_back;

    /**
     * Private, so the class stays a holder of static ids.
     */
    private IdRes2() {
    }
}
