/*
 * Runs a search screen where one SearchActivity instance handles one search type, read with a
 * search id and keyword from intent extras. applySearchType and updateTabSelection use that type
 * to pick the highlighted tab, the input hint and which cached sections from SearchManager go into
 * the shared searchItems list. A new search stamps searchId from the clock and posts a
 * SearchRequestEvent. onEventAsync accepts it only when the id matches, and
 * handleDataAfterLocalSearchFinish then builds titled sections from the cache. onSearchResult and
 * refreshResultList give the adapter either every item (secure mode) or a filtered copy, and
 * switch between the intro, empty-result and list views. A type-17 footer row starts
 * searchFromServer, and group joins pass through onActivityResult and a pair of EventBus events
 * matched by joinRequestTime.
 */
package ak.im.ui.activity;

import ak.common.AppConstants;
import ak.common.AppContext;
import ak.common.ColorRes;
import ak.common.DrawableRes;
import ak.common.IdRes2;
import ak.common.LayoutRes;
import ak.common.StringRes;
import ak.group.event.AddUserEvent;
import ak.event.JoinGroupRequestEvent;
import ak.event.JoinGroupResultEvent;
import ak.event.SearchRequestEvent;
import app.im.module.BotModel;
import app.im.module.BotResultTag;
import app.im.module.ChannelInfo;
import app.im.module.ChannelResultTag;
import app.im.module.ChatSearchItem;
import app.im.module.Group;
import app.im.module.GroupResultTag;
import app.im.module.SearchResultItem;
import app.im.module.SecureSearchItem;
import app.im.module.User;
import app.im.module.UserResultTag;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SearchManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.view.SearchResultAdapter;
import ak.im.utils.ActivityUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;
import com.jakewharton.rxbinding2.widget.RxTextView;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Each narrower view (friends, groups, a single conversation, strangers and so on) is a fresh
 * instance started with its own extras, so state below belongs to one search type at a time.
 */
public class SearchActivity extends SwipeBackActivity {
    private static final String TAG = "SearchActivity";

    private ListView resultListView;//结果列表
    private LinearLayout emptyResultLayout = null;
    private LinearLayout searchContentLayout = null;

    /**
     * Backing list for the adapter; every add goes through getSearchItems, and it is only ever
     * appended to or trimmed, never replaced, so the reference handed to the adapter in init stays
     * the one that is edited.
     */
    private final ArrayList<SearchResultItem> searchItems = new ArrayList<>();

    private Context activityContext;
    private TextView titleBackView = null;
    private TextView allTab = null;
    private TextView friendTab = null;
    private TextView groupTab = null;
    private TextView channelTab = null;
    private TextView msgTab = null;
    private TextView botTab = null;

    SearchResultAdapter resultAdapter;//列表适配器

    /**
     * Overwritten from the "search_type" extra in init. applySearchType and
     * handleDataAfterLocalSearchFinish may rewrite it to a concrete message type once the
     * conversation is resolved.
     */
    String searchType = "";//搜索类型
    /**
     * -1 means no search has been run or passed in; applySearchType only reads cached data when it
     * is not -1. performSearch replaces it with System.currentTimeMillis(), and onEventAsync and
     * onSearchResult compare incoming ids against it to drop results from other screens or older
     * searches.
     */
    long searchId = -1;//搜索id 唯一编号
    /**
     * init turns a missing "search_key" extra into an empty string, so applySearchType can call
     * length() and refreshResultList can call toLowerCase() without a null check.
     */
    private String keyword;//当前设定的关键字
    private EditText searchInput = null;//搜索输入框
    /**
     * Conversation name for session searches: a value containing "_" is treated as a group, a
     * value of 20 or more characters without "_" as a channel, and anything else as a single chat.
     */
    private String searchMsgWith = null;

    /**
     * Set by applySearchType once the session target resolves. It is handed to
     * searchDataBySearchType, and while it is non-null handleDataAfterLocalSearchFinish filters
     * messages down to searchMsgWith instead of grouping them.
     */
    private String targetJid = null;//指定jid

    /**
     * True for screens opened from a tab by startSearchActivity; onSearchResult then leaves the
     * intro layout hidden when the input is cleared.
     */
    private boolean isClassify = false;

    /**
     * Registered for AppConstants.aukeyStatusUpdateAction in onCreate and unregistered in
     * onDestroy; both calls must stay paired or unregisterReceiver throws.
     */
    private BroadcastReceiver joinReceiver = new JoinStatusReceiver(this);


    /**
     * Stamped in onActivityResult just before a JoinGroupRequestEvent is posted. Both join
     * handlers ignore events carrying another time, because every live SearchActivity is
     * registered on the same default EventBus.
     */
    private long joinRequestTime = -1;//最近加群请求时间


    /**
     * Redraws the rows after a user is added so row state reflects the change; no reload of
     * searchItems is done.
     */
    public void onEventMainThread(AddUserEvent event) {
        if (resultAdapter != null)
            resultAdapter.notifyDataSetChanged();
    }

    /**
     * Called from onResume, so the title colours follow the current security mode each time the
     * screen returns to the front.
     */
    final void refreshSecurityTheme() {
        View titleRoot = findViewById(IdRes2.main_head);
        if (AKeyManager.isSecurity()) {//如果是安全界面


            titleRoot.setBackgroundColor(getResources().getColor(ColorRes.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes.sec_title_selector);

        } else {
            titleRoot.setBackgroundColor(getResources().getColor(ColorRes.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes.unsec_title_selector);

            // In non-secure mode the visible list is re-filtered, so items that filterLocalResults
            // hides stay hidden after a mode change made elsewhere.
            filterLocalResults();


        }
    }

    /**
     * Runs from onCreate after setContentView, so every findViewById below resolves. It runs
     * before EventBus registration, so no event can reach a handler while views or the adapter are
     * still null.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // These extras come from openSearchType, startSearchActivity, the chat-record click
            // handler or another caller. Absent strings come back as null and the absent long as
            // -1.
            searchType = intent.getStringExtra("search_type");//从页面传来的值
            searchId = intent.getLongExtra("search_id", -1);
            keyword = intent.getStringExtra("search_key");
            isClassify = intent.getBooleanExtra("EXTRA_IS_CLASSIFY", false);
            searchMsgWith = intent.getStringExtra("search_msg_with");
            // Keeps the keyword non-null; later code depends on it.
            if (keyword == null) keyword = "";
        }

        emptyResultLayout = (LinearLayout) findViewById(IdRes2.empty_search_result_layout);//搜索结果为空时提示布局
        searchContentLayout = (LinearLayout) findViewById(IdRes2.ll_search_content);//搜索主界面布局
        emptyResultLayout.setBackgroundColor(getResources().getColor(ColorRes.white6));

        titleBackView = (TextView) findViewById(IdRes2.tv_title_back);//返回按钮

        allTab = (TextView) findViewById(IdRes2.tv_search_all);//全部选项
        friendTab = (TextView) findViewById(IdRes2.tv_search_friend);//联系人
        groupTab = (TextView) findViewById(IdRes2.tv_search_group);//群组
        channelTab = (TextView)findViewById(IdRes2.tv_search_channel);//channel
        msgTab = (TextView) findViewById(IdRes2.tv_search_msg);//消息记录
        botTab = (TextView)findViewById(IdRes2.tv_search_bot);
        // The channel and bot tabs are hidden when the server configuration lacks the feature, so
        // their click handlers cannot be reached.
        if(!AppConfigManager.isSupportChannel()) {//如果服务器不支持channel,隐藏掉
            channelTab.setVisibility(View.GONE);
        }
        if(!AppConfigManager.isSupportBot()) {//如果不支持机器人模式
            botTab.setVisibility(View.GONE);
        }


        // Only the "all" tab switches in place, by changing searchType and restyling; the other
        // tabs open a new SearchActivity with the classify flag set and no id or keyword.
        allTab.setOnClickListener(v->{searchType = "global_search";updateTabSelection();});
        friendTab.setOnClickListener(v->startSearchActivity("user_search"));
        groupTab.setOnClickListener(v->startSearchActivity("group_search"));
        channelTab.setOnClickListener(v->startSearchActivity("l_c_search"));
        msgTab.setOnClickListener(v->startSearchActivity("msg_search"));
        botTab.setOnClickListener(v->startSearchActivity("l_b_search"));
        // Closes the soft keyboard before finishing; overridePendingTransition(0, 0) suppresses
        // the exit animation.
        titleBackView.setOnClickListener(v -> {
            getIBaseActivity().closeInput();
            finish();
            overridePendingTransition(0, 0);
        });

        resultListView = (ListView) findViewById(IdRes2.search_result_list);
        // The adapter is built over the same searchItems list that addItem and addItems fill.
        resultAdapter = new SearchResultAdapter(activityContext, getSearchItems());
        resultListView.setAdapter(resultAdapter);

        searchInput = (EditText) findViewById(IdRes2.global_search_input);
        // On Enter the intro layout is hidden first. A specified_server_search with non-empty
        // input goes straight to the server, and every other type runs a local search with a
        // progress dialog. Returning false lets the key event continue to normal handling.
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {//如果按键为键盘的回车
                searchContentLayout.setVisibility(View.GONE);//隐藏搜索主界面布局
                if ("specified_server_search".equals(searchType)) {
                    String inputStr = searchInput.getText().toString();
                    if (!StringUtils.isEmptyString(inputStr)) {
                        keyword = inputStr;
                        // Listeners must be bound before results arrive, or rows and their add,
                        // join and follow buttons would have no handlers.
                        bindItemListeners();
                        this.searchFromServer();
                    }
                } else {
                    this.performSearch(true);
                }
            }
            return false;
        });

        //不显示适配器数据
        if (getSearchItems() == null || getSearchItems().size() == 0)
            resultListView.setVisibility(View.GONE);

        // Fills searchItems from the SearchManager cache for an incoming searchId and sets hints,
        // before onSearchResult below decides what to show.
        applySearchType();
        // binding listeners
        if (searchId != -1) {//如果设定的id存在确定列表的点击事件
            bindItemListeners();
            onSearchResult(searchId);
        }

        // Each text change is delivered on the main thread to SearchTextSubscriber; throttleLast
        // passes at most the newest value per 70 ms window, and LATEST backpressure drops older
        // text when the subscriber lags.
        clickDispoable = RxTextView.textChanges(searchInput)
                .toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(70, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchTextSubscriber(this));
    }


    /**
     * Only RESULT_OK results are handled. Codes 50 and 51 finish adding a user with an optional
     * verification tip, and 53 is the code the join-group listener uses when it starts
     * TipsInputActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 50:
                case 51:
                    // An empty or missing tip is turned into null before being passed to
                    // ActivityUtils.addUser.
                    String ver = data.getStringExtra("ver_tips_key");
                    final String aimUser = data.getStringExtra("aim_user");
                    Logger.d(TAG, "modify user key,jid:" + aimUser);
                    // The user record is looked up by the returned "aim_user" jid with a null
                    // server id, and the adapter is notified so the row shows the new state.
                    ActivityUtils.addUser(UserManager.getInstance().getUserInfoByJid(aimUser, null), (ver == null || ver.length() == 0) ? null : ver, true);
                    resultAdapter.notifyDataSetChanged();//通知更新适配器数据
                    break;

                case 53://添加群组请求
                    String groupSimpleName = data.getStringExtra("aim_user");
                    String myTips = data.getStringExtra("ver_tips_key");
                    // Without a group simple name there is nothing to join, so the handler returns
                    // before any dialog is shown.
                    if (groupSimpleName == null) {
                        Logger.w(TAG, "simple name is null");
                        return;
                    }
                    Logger.i(TAG, "my tips is :" + myTips);

                    // Connectivity is checked before the progress dialog appears, so a failed
                    // check leaves no dialog waiting for a result event that will never come.
                    if (!XmppSessionManager.Companion.getInstance().isEffective()) {
                        Logger.w(TAG, "net error op failed");
                        getIBaseActivity().showToast(this.getString(StringRes.net_err_op_failed));
                        return;
                    }
                    getIBaseActivity().showPGDialog(getString(StringRes.sending_join_request));
                    // The time is stored before the event is posted so
                    // onEventAsync(JoinGroupRequestEvent) sees a matching value; a second join
                    // started before the first answers replaces it, and the first result is then
                    // ignored.
                    this.joinRequestTime = System.currentTimeMillis();
                    EventBus.getDefault().post(new JoinGroupRequestEvent(joinRequestTime,groupSimpleName,myTips));
                    break;
            }

        }
    }//onActivityResult


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE has to be requested before the content view is set, which is why it
        // comes ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout must exist before init looks up views, and activityContext must be set before
        // init builds the adapter with it.
        this.setContentView(LayoutRes.search_layout);
        this.activityContext = this;
        init();
        // Registration comes after init so the EventBus handlers always find views, adapter and
        // searchItems ready.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.aukeyStatusUpdateAction);
        // Matches the unregisterReceiver in onDestroy.
        this.registerReceiver(joinReceiver, intentFilter);
    }//onCreate


    /**
     * Teardown mirrors onCreate: both registrations are removed and any progress dialog is
     * dismissed so it cannot outlive the window.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(joinReceiver);
        getIBaseActivity().dismissPGDialog();
        // Only global_search, u_g_search and msg_search screens clear the cached data for their
        // searchId. Narrower screens opened from them with openSearchType share that id and types
        // such as user_search are not listed, so closing a child leaves the parent's cache intact.
        if ("global_search".equals(searchType) || "u_g_search".equals(searchType)
                || "msg_search".equals(searchType)) {
            SearchManager.getInstance().clearSearchedData(searchId, searchType);
        }
        super.onDestroy();
    }

    /**
     * 异步线程处理事件
     * 1,初次进入搜索结果
     *
     * @param event 搜索请求
     */
    public void onEventAsync(SearchRequestEvent event) {
        // A posted search reaches every registered SearchActivity; only the instance whose
        // searchId equals the event's id runs the query, the rest log and return.
        if (searchId != event.searchId) {
            Logger.w(TAG, "other search-async,my id:" + searchId + ",other id:" + event.searchId + ",type:" + searchType);
            return;
        }
        // The list emitted by searchDataBySearchType is discarded by map.
        // handleDataAfterLocalSearchFinish rebuilds the sections on the io thread from what
        // SearchManager holds under this searchId, and the subscriber receives them on the main
        // thread together with the event.
        synchronized (searchItems){
            SearchManager.getInstance().searchDataBySearchType(event.keyword, event.searchId, searchType, targetJid)
                    .subscribeOn(Schedulers.io())
                    .map(searchResultItems -> handleDataAfterLocalSearchFinish())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SearchResultSubscriber(this,event));
        }

    }//onEventAsync


    /**
     * 在UI线程中
     * 1，进行加群结果的提示,隐藏进度条，弹出成功信息
     */
    public void onEventMainThread(JoinGroupResultEvent event) {
        // Results for another screen's join request carry a different requestTime and are skipped,
        // so only the screen that showed the dialog dismisses it.
        if (this.joinRequestTime != event.requestTime) {
            Logger.w(TAG, "other event-main");
            return;
        }
        getIBaseActivity().dismissPGDialog();
        // GroupManager processes every matching result; the success toast is added only when the
        // status string is exactly "success".
        GroupManager.getInstance().handleRequestJoinGroupResult(event);
        if ("success".equals(event.status))
            getIBaseActivity().showToast(this.getString(StringRes.join_group_req_suc));
    }

    /**
     * Back finishes the screen without a transition; super.onKeyDown still receives the key
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * refreshSecurityTheme runs on every resume, since the security mode may have changed while
     * another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshSecurityTheme();
    }


    /**
     * 唤醒搜索主界面
     * @param type 搜索类型
     */
    private void startSearchActivity(String type) {
        // The new screen gets only a type and EXTRA_IS_CLASSIFY=true, with no id or keyword, so it
        // opens empty and waits for the user to type.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_type",type);
        intent.putExtra("EXTRA_IS_CLASSIFY",true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    /**
     * 绑定点击事件
     */
    private void bindItemListeners() {
        // ResultClickListener handles row taps; the remaining listeners handle the action buttons
        // inside rows and read their data from the clicked view's tag.
        resultAdapter.setmItemListener(new ResultClickListener());
        //添加好友
        resultAdapter.setmAddUserListener(v -> {
            // The jid is built from the tag name and server id, and stays null when the name is
            // null. With auto-add allowed, an existing friend opens a single chat and anyone else
            // gets an auto-add request followed by a pending-request check; without it, the normal
            // add-friend flow starts.
            UserResultTag tag = (UserResultTag) v.getTag();
            String aimUser = tag.getName();
            String jid = null;
            if(aimUser != null) {
                jid = UserManager.getStrJid(aimUser,tag.getServerId());
            }
            User user = UserManager.getInstance().getUserInfoByJid(jid,tag.getServerId());
            if(AppConfigManager.getInstance().isAllowAutoAddFriend()) {
                String toName = user.getName();
                // An existing friend needs no request, so the handler returns after opening the
                // chat.
                if(UserManager.getInstance().isMyFriend(jid,tag.getServerId())) {
                    Logger.w(TAG,"is my friend chat directly");
                    ActivityUtils.startChatActivity(SearchActivity.this,user.getJID(),null,
                            "single",null);
                    return;
                }
                UserManager.getInstance().requestAutoAddFriend(user.getPhone(),user.getName(),"username");
                ActivityUtils.generateAutoAddFriendSub(toName,false,true,getIBaseActivity(),null,null);
                UserManager.getInstance().checkRequestAddFriend();
                return;
            }
            ActivityUtils.addFriend(jid,SearchActivity.this);
        });

        // The group is taken from GroupManager's temporary group cache by tag name; if it is
        // missing nothing happens. Otherwise TipsInputActivity collects a verification message and
        // returns it under request code 53 to onActivityResult.
        resultAdapter.setmJoinGroupListener(v -> {
            GroupResultTag tag = ((GroupResultTag) v.getTag());
            String groupName = tag.getName();
            Group g = GroupManager.getInstance().getOneGroupFromTempGroup(groupName);
            //加群操作尝试获取对应的数据
            if (g == null) {
                Logger.w(TAG, "g is null");
                return;
            }
            Intent j = new Intent(SearchActivity.this, TipsInputActivity.class);//加群验证消息输入
            j.putExtra("ver_type", "join_group_ver");//提示消息类型为加群
            j.putExtra("aim_user", g.getSimpleName());
            SearchActivity.this.startActivityForResult(j, 53);

        });

        // A channel not in ChannelManager's temporary cache cannot be followed. One already
        // followed opens its chat and its row is removed from the results. Otherwise a progress
        // dialog shows while followChannel runs on the io thread, and ChannelFollowSubscriber
        // receives the outcome on the main thread.
        resultAdapter.setmFollowChannelListener((v)->//关注频道
        {
            ChannelResultTag tag = (ChannelResultTag)v.getTag();
            String name = tag.getName();
            ChannelInfo info = ChannelManager.getSingleton().getTempChannelByName(name);
            if(info == null) {
                Logger.w(TAG,"channel is null,can't do follow");
                return;
            }
            if(ChannelManager.getSingleton().isFollowChannel(name))
            {
                Logger.w(TAG,"had followed so enter profile interface:"+name+","+info.name);
                ActivityUtils.startChannelChatActivity(SearchActivity.this,name,null, null);
                if(resultAdapter != null) {
                    resultAdapter.removeAResult(tag);
                }
                return;
            }
            getIBaseActivity().showPGDialog(null,getString(StringRes.following));
            ChannelManager.getSingleton().followChannel(name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ChannelFollowSubscriber(this,info,tag,name));
        });
        // Same flow as the channel follow button, using BotManager's temporary cache and
        // BotFollowSubscriber.
        resultAdapter.setFollowBotListener(v->{
            BotResultTag tag = (BotResultTag)v.getTag();
            String name = tag.getName();
            BotModel info = BotManager.getSingleton().getTempBotByName(name);
            if(info == null) {
                Logger.w(TAG,"channel is null,can't do follow");
                return;
            }
            if(BotManager.getSingleton().isFollowBot(name))//已经关注
            {
                Logger.w(TAG,"had followed so enter profile interface:"+name+","+info.name);
                ActivityUtils.startBotChatActivity(SearchActivity.this,name,null, null);//直接进入chat页面
                if(resultAdapter != null) {
                    resultAdapter.removeAResult(tag);//移除选定按钮
                }
                return;
            }
            getIBaseActivity().showPGDialog(null,getString(StringRes.following));
            BotManager.getSingleton().followBot(name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BotFollowSubscriber(this,info,tag,name));
        });
    }//bindItemListeners

    /**
     * 设置搜索类型显示结果
     */
    private void applySearchType() {

        // Pre-fills the input with a carried-over keyword and puts the cursor at its end, so a
        // screen opened by openSearchType shows what was searched.
        if (keyword.length() > 0) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
        }

        // Sets the tab and hint for the main types; branches below set hints for the remaining
        // types, which updateTabSelection leaves untouched.
        updateTabSelection();

        if ("global_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.VISIBLE);
        } else if ("user_search".equals(searchType)) {
            // Pattern used by most branches: when an id was passed in, the cached list for that
            // type is read, a type-12 item holding the section title is appended, then the items
            // follow at the end (index -1).
            if (-1 != searchId) {
                ArrayList<SearchResultItem> userSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "user_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_user);
                // filterLocalResults later tells type-12 headings apart by comparing their display
                // name with these title strings, so titles here must come from the same string
                // resources.
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(userSearchResultItems, -1);
            }
        } else if ("u_g_search".equals(searchType)) {
            // u_g_search only changes the hint here; its results are built later in
            // handleDataAfterLocalSearchFinish.
            searchInput.setHint(getString(StringRes.search_user_and_group));
        } else if ("group_search".equals(searchType)) {
            if (-1 != searchId) {
                ArrayList<SearchResultItem> groupSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "group_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_joined_group);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(groupSearchResultItems, -1);
            }
        } else if ("msg_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_msg));
        } else if ("single_msg_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_single_msg));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> singleMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "single_msg_search");
                //筛选好的结果进行数据处理
                ArrayList<SearchResultItem> msgItems = SearchManager.getInstance().getMessageModelGroup(singleMsgSearchedData);
                String title = AppContext.get().getString(StringRes.search_result_title_single_msg);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(msgItems, -1);
            }
        } else if ("group_msg_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_group_msg));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> groupMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
                //筛选好的结果进行数据处理
                ArrayList<SearchResultItem> msgItems = SearchManager.getInstance().getMessageModelGroup(groupMsgSearchedData);
                String title = getString(StringRes.search_result_title_group_msg);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(msgItems, -1);
            }
        } else if ("session_msg_search".equals(searchType)) {
            // Resolves searchMsgWith into a concrete search. Example: "abc_1" takes the group
            // branch and searchType becomes group_msg_search; a 24-character name without "_"
            // becomes ch-m-s; "tom" becomes single_msg_search. Each branch also tries to set
            // targetJid and a "search x messages" hint.
            if (-1 != searchId) {
                if (searchMsgWith != null && !"".equals(searchMsgWith)) {
                    ArrayList<SearchResultItem> sessionMsgSearchedData = null;
                    String name = "";
                    if (searchMsgWith.contains("_")) {//如果是群组
                        sessionMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
                        // The type is rewritten so later searches from this screen and
                        // handleDataAfterLocalSearchFinish take the concrete message branch
                        // instead of session_msg_search.
                        searchType = "group_msg_search";
                        Group g2 = GroupManager.getInstance().getGroupBySimpleName(searchMsgWith);
                        if (g2 != null) {
                            name = g2.getNickName();
                            targetJid = g2.getName();
                            searchInput.setHint(getString(StringRes.search_x) + name + getString(StringRes.x_msg));
                        }
                    } else {
                        if(searchMsgWith.length() >= 20)//频道聊天记录
                        {
                            searchType = "ch-m-s";
                            sessionMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "ch-m-s");
                            ChannelInfo info = ChannelManager.getSingleton().getChannelByName(searchMsgWith);
                            if(info != null)
                            {
                                targetJid = ActivityUtils.getChannelJid(info.jid);
                                name = info.name;
                                searchInput.setHint(getString(StringRes.search_x) + name + getString(StringRes.x_msg));
                            }
                        }
                        else
                        {
                            searchType = "single_msg_search";
                            sessionMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "single_msg_search");
                            User u2 = null;
                            // Searching inside one's own username conversation means the
                            // private-cloud user, which is fetched separately from ordinary users.
                            if(AppConfigManager.getInstance().getUsername()
                                    .equals(searchMsgWith))//如果是自己的用户名,查找私有云
                            {
                                u2 = UserManager.getInstance().getPrivateCloud();
                            }
                            else {
                                u2 = UserManager.getInstance().getUserInfoByName(searchMsgWith,false,false,null);
                            }

                            if (u2 != null) {
                                targetJid = u2.getJID();
                                name = u2.getDisplayName();
                                searchInput.setHint(getString(StringRes.search_x) + name + getString(StringRes.x_msg));
                            }
                        }

                    }

                    // filterMessageModel narrows the cached list to messages with searchMsgWith.
                    // The title uses the resolved name, which stays "" when the lookup above
                    // failed, giving just the x_msg suffix.
                    if (sessionMsgSearchedData != null) {
                        //筛选好的结果进行数据处理
                        ArrayList<SearchResultItem> sessionMsgItems = SearchManager.getInstance().filterMessageModel(searchMsgWith, sessionMsgSearchedData);
                        String title = name + getString(StringRes.x_msg);
                        addItem(new SearchResultItem(12, null, 1, title), -1);
                        addItems(sessionMsgItems, -1);
                    } else {
                        Logger.w(TAG, "woops ,list is null pls check your code");
                    }
                }
            }
        } else if ("calllog_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_calllog));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> callLogSearchedData = SearchManager.getInstance().getSearchedData(searchId, "calllog_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_calllog);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(callLogSearchedData, -1);
            }
        } else if ("stg_user_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_user));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> userSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "stg_user_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_stranger);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(userSearchResultItems, -1);
            }
        } else if ("stg_group_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_group));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> groupSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "stg_group_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_unjoin_group);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(groupSearchResultItems, -1);
            }
        } else if ("l_c_search".equals(searchType))//搜索本地的channel
        {
            if (-1 != searchId) {
                ArrayList<SearchResultItem> channelSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "l_c_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_followed_channel);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(channelSearchResultItems, -1);
            }
        } else if ("l_b_search".equals(searchType)) {
            if (-1 != searchId) {
                ArrayList<SearchResultItem> botSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "l_b_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_followed_bot);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(botSearchResultItems, -1);
            }
        } else if ("stg_channel_search".equals(searchType)) {//搜索未关注的频道
            searchInput.setHint(getString(StringRes.search_channel_hint));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> channelSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "stg_channel_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_unfollowed_channel);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(channelSearchResultItems, -1);

            }
        } else if ("stg_bot_search".equals(searchType)) {
            searchInput.setHint(getString(StringRes.search_bot_hint));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> botSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "stg_bot_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_unfollowed_bot);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(botSearchResultItems, -1);
            }
        } else if ("specified_server_search".equals(searchType)) //指定服务器搜索
        {
            // The server comes from the "server_id" extra; if AppConfigManager does not know it,
            // the method returns early, so the size log at the end is skipped.
            Akeychat.ServerSyncResponse response = this.getTargetServer();
            if (response == null) {
                Logger.w(TAG, "your server doesn't in ram please check your code");
                return;
            }
            String serverName = response.getName();
            // The server name is used both in the hint and in the section title.
            searchInput.setHint(getString(StringRes.search_friend_on_x, serverName));
            if (-1 != searchId) {
                ArrayList<SearchResultItem> userSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "specified_server_search");
                //筛选好的结果进行数据处理
                String title = getString(StringRes.xx_s_friend, serverName);
                addItem(new SearchResultItem(12, null, 1, title), -1);
                addItems(userSearchResultItems, -1);
            }

        }
        // Reports the final type, after any session rewrite, and how many items were loaded from
        // the cache.
        Logger.i(TAG, "search type:" + searchType + ",search id :" + searchId + ",size:" + searchItems.size());
    }//applySearchType


    /**
     * 搜索结果过滤器
     */
    private void refreshResultList() {
        // The adapter receives the lowercased keyword. In secure mode it is given a copy of all of
        // searchItems; otherwise filterLocalResults builds a reduced copy, so searchItems itself
        // is never filtered.
        resultAdapter.setmSearchKeyWords(keyword.toLowerCase());
        if (AKeyManager.isSecurity()) {
            resultAdapter.refreshList(new ArrayList<SearchResultItem>(getSearchItems()));//显示全部的数据
        } else {
            filterLocalResults();
        }


    }//refreshResultList


    /**
     * Each row's tag is a SearchResultItem. A name containing "_" is turned into a group jid and
     * any other name into a user jid. Most non-row types here are the viewType values
     * appendExtraMessageTipsForList puts on "more" items: 2 users, 4 groups, 6 messages, 11 call
     * logs, 15 strangers, 16 unjoined groups, 18 and 22 followed channels and bots, 21 and 25
     * unfollowed ones.
     */
    public class ResultClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SearchResultItem item = (SearchResultItem) v.getTag();
            int itemType = item.getType();
            String name = item.getName();
            String jid = null;
            if (name != null) {
                if (name.contains("_")) {
                    jid = StringUtils.getGroupNameBySimpleName(name);
                } else {
                    jid = StringUtils.getJidByName(name);
                }
            }


            Intent intent = new Intent();
            switch (itemType) {
                case 1://我的好友

                    // The profile only opens when the name belongs to a friend; other type-1 taps
                    // do nothing.
                    if (UserManager.getInstance().isMyFriend(name,null)) {
                        ActivityUtils.startUserInfoActivity(SearchActivity.this, jid);
                    }
                    break;
                case 2:
                    openSearchType("user_search");
                    break;
                case 3://群聊
                    // The chat opens only for a group known to GroupManager.
                    if (GroupManager.getInstance().getGroupBySimpleName(name) != null) {
                        ActivityUtils.startChatActivity(SearchActivity.this, jid, null, "group", null);
                    }
                    break;
                case 4:
                    openSearchType("group_search");
                    break;
                case 5://聊天记录
                    ChatSearchItem chatItem = (ChatSearchItem) item;
                    String chatName = chatItem.getName();
                    int msgCount = chatItem.getmMsgCount();
                    String chatType = chatItem.getmChatType();
                    // With exactly one hit the chat opens straight at that message, using kind 1,
                    // 2 or 3 for single, group or channel chats. An unknown chat type does nothing
                    // but still returns.
                    if (1 == msgCount) {
                        if ("single".equals(chatType)) {
                            ActivityUtils.startAChatActivity(chatName, 1, new String[]{chatItem.getUniqueId()}, SearchActivity.this);
                        } else if ("group".equals(chatType)) {
                            ActivityUtils.startAChatActivity(chatName, 2, new String[]{chatItem.getUniqueId()}, SearchActivity.this);
                        }
                        else if ("channel".equals(chatType)) {
                            ActivityUtils.startAChatActivity(chatName, 3, new String[]{chatItem.getUniqueId()}, SearchActivity.this);
                        }
                        return;
                    }

                    // Several hits open a session_msg_search screen that reuses this searchId and
                    // keyword, so applySearchType filters the already-cached messages for chatName
                    // instead of searching again.
                    intent.putExtra("search_type", "session_msg_search");
                    intent.putExtra("search_id", searchId);
                    intent.putExtra("search_key", keyword);
                    intent.putExtra("search_msg_with", chatName);
                    intent.setClass(context, SearchActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;
                case 6:
                    // The chat type comes from appendExtraMessageTipsForList's chatKind; a
                    // "channel" more item opens "ch-m-s" and "group" opens group_msg_search.
                    String type = ((ChatSearchItem) item).getmChatType();
                    if ("single".equals(type)) {
                        openSearchType("single_msg_search");
                    } else if ("channel".equals(type)) {
                        openSearchType("ch-m-s");
                    }
                    else if ("group".equals(type)) {
                        openSearchType("group_msg_search");
                    }

                    break;
                case 11:
                    openSearchType("calllog_search");
                    break;
                case 13:
                    // Stranger rows open the user profile and unjoined-group rows open the group
                    // preview, using the jid or name worked out above.
                    ActivityUtils.startUserInfoActivity(SearchActivity.this, jid);
                    break;
                case 14:
                {
                    intent.setClass(context, GroupPreviewActivity.class);
                    intent.putExtra("aim_group", name);
                    startActivity(intent);
                    break;
                }
                case 15:
                    openSearchType("stg_user_search");
                    break;
                case 16:
                    openSearchType("stg_group_search");
                    break;
                case 17:
                    // Type 17 is the footer that handleDataAfterLocalSearchFinish appends; tapping
                    // it runs the server search.
                    SearchActivity.this.searchFromServer();
                    break;
                case 18:
                    openSearchType("l_c_search");
                    break;
                case 19:
                case 20:
                    // Channel rows of both kinds open channel info, and bot rows below open bot
                    // info, each looked up by the row name.
                    ActivityUtils.startChannelInfoActivity(SearchActivity.this, name);
                    break;
                case 21:
                {
                    openSearchType("stg_channel_search");
                    break;
                }
                case 22:
                {
                    openSearchType("l_b_search");
                    break;
                }
                case 23:
                case 24: {
                    ActivityUtils.startBotInfoActivity(SearchActivity.this, name);
                    break;
                }
                case 25:
                {
                    openSearchType("stg_bot_search");
                    break;
                }
                default:
                    break;
            }//switch
        }
    }

    //查找服务器上的结果
    private void searchFromServer() {

        // The last item is dropped because handleDataAfterLocalSearchFinish puts the type-17
        // footer there; footerIndex is -1 only for an empty list, and then nothing is removed.
        getIBaseActivity().showPGDialog(null, getString(StringRes.querying_pls_wait));
        int footerIndex = searchItems.size() - 1;//删除掉Footer view
        if (footerIndex != -1) {
            getSearchItems().remove(footerIndex);
        }
        resultAdapter.notifyDataSetChanged();

        // Seeds the chain with one empty list. Each zip below pairs it with one server query and
        // returns the list with that section appended, so sections always arrive in user, group,
        // channel, bot order.
        Observable<ArrayList<SearchResultItem>> initialItem = Observable.create(e -> {
            e.onNext(new ArrayList<>(16));
            e.onComplete();
        });//初始化一个空集合

        Observable<ArrayList<SearchResultItem>> userAdapter = null;
        Observable<ArrayList<SearchResultItem>> groupAdapter = null;
        Observable<ArrayList<SearchResultItem>> channelAdapter = null;
        Observable<ArrayList<SearchResultItem>> botAdapter = null;
        // Which server queries run depends on the type. For example, global_search on a server
        // supporting channels and bots makes four zips, while stg_group_search makes only the
        // group one. The server id comes from the "server_id" extra and is null when absent.
        if ("global_search".equals(searchType) || "stg_user_search".equals(searchType) || "user_search".equals(searchType) || "u_g_search".equals(searchType)
                || "specified_server_search".equals(searchType)) {
            userAdapter = SearchManager.getInstance().searchPublicUserFromServerWithRx(keyword, searchId, this.getServerId());
        }

        if ("global_search".equals(searchType) || "stg_group_search".equals(searchType) || "group_search".equals(searchType) || "u_g_search".equals(searchType)) {
            groupAdapter = SearchManager.getInstance().searchPublicGroupFromServerWithRx(keyword, searchId);
        }
        if ("global_search".equals(searchType) || "l_c_search".equals(searchType) || "stg_channel_search".equals(searchType))
        {
            // Channel and bot queries are also skipped when the server configuration lacks the
            // feature, matching the hidden tabs.
            if(AppConfigManager.isSupportChannel())
                channelAdapter = SearchManager.getInstance().searchChannelFromServerWithRx(keyword,searchId);
        }
        if ("global_search".equals(searchType) || "l_b_search".equals(searchType) || "stg_bot_search".equals(searchType)) {
            if(AppConfigManager.isSupportBot())
                botAdapter = SearchManager.getInstance().searchBotFromServerWithRx(keyword, searchId);
        }

        if (userAdapter != null) {
            initialItem = Observable.zip(initialItem, userAdapter, this::appendSearchByAKeyInfoToList);
        }

        if (groupAdapter != null) {
            initialItem = Observable.zip(initialItem, groupAdapter, this::appendPublicGroupList);
        }

        if (channelAdapter != null)
        {
            initialItem = Observable.zip(initialItem,channelAdapter,this::appendPublicChannelList);
        }
        if(botAdapter != null) {
            initialItem = Observable.zip(initialItem,botAdapter,this::appendPublicBotList);
        }
        // Queries run on the io thread and SearchResultObserver gets the combined list on the main
        // thread. A type matching no branch still emits the empty seed list.
        initialItem.subscribeOn(Schedulers
                .io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchResultObserver(this));//订阅数据

    }//searchFromServer

    /**
     * 服务器搜索到的陌生人写入到结果列表内部
     *
     * @param resultItems    写入的结果列表
     * @param searchResponse 服务器搜索返回的结果
     * @return 返回结果
     */
    private ArrayList<SearchResultItem> appendSearchByAKeyInfoToList(ArrayList<SearchResultItem> resultItems, ArrayList<SearchResultItem> searchResponse) {
        // A null or empty server response adds nothing, not even the title. In global_search only
        // the first 3 strangers are kept plus a type-15 "more" item. Example: 5 strangers gives a
        // title, 3 rows and a more item with count 5; other types add every row.
        if (searchResponse != null && searchResponse.size() > 0) {
            ArrayList<SearchResultItem> limitUserResultItems = new ArrayList<>();
            String title = getString(StringRes.search_result_title_stranger);
            resultItems.add(new SearchResultItem(12, null, 1, title));

            if ("global_search".equals(searchType)) {
                appendExtraMessageTipsForList(limitUserResultItems, searchResponse, 15, searchType, -1);//添加查看更多
                resultItems.addAll(limitUserResultItems);
            } else {
                resultItems.addAll(searchResponse);
            }
        }
        return resultItems;
    }

    /**
     * Group counterpart of the stranger step: title plus every group, or in global_search the
     * first 3 and a type-16 "more" item when there are more than 3.
     */
    private ArrayList<SearchResultItem> appendPublicGroupList(ArrayList<SearchResultItem> resultItems, ArrayList<SearchResultItem> searchResponse) {
        if (searchResponse != null && searchResponse.size() > 0) {
            ArrayList<SearchResultItem> limitGroupResultItems = new ArrayList<>();
            String title = getString(StringRes.search_result_title_unjoin_group);
            resultItems.add(new SearchResultItem(12, null, 1, title));

            if ("global_search".equals(searchType)) {
                appendExtraMessageTipsForList(limitGroupResultItems, searchResponse, 16, searchType, -1);//添加查看更多
                resultItems.addAll(limitGroupResultItems);
            } else {
                resultItems.addAll(searchResponse);
            }

        }
        return resultItems;
    }//appendPublicGroupList
    /**
     * 给定的频道列表写入到要提供给适配器的列表内部
     *
     * @param resultItems    给予适配器的原始列表
     * @param searchResponse 要加入到列表中的频道
     * @return 写入后的列表
     */
    private ArrayList<SearchResultItem> appendPublicChannelList(ArrayList<SearchResultItem> resultItems,ArrayList<SearchResultItem> searchResponse)
    {
        // Same shape for unfollowed channels, with type 21 for the "more" item.
        if(searchResponse != null && searchResponse.size() > 0)
        {
            ArrayList<SearchResultItem> limitedChannelResultItems = new ArrayList<>();
            String title = getString(StringRes.search_result_title_unfollowed_channel);
            resultItems.add(new SearchResultItem(12, null, 1, title));
            if ("global_search".equals(searchType)) {

                appendExtraMessageTipsForList(limitedChannelResultItems, searchResponse, 21, searchType, -1);//添加查看更多
                resultItems.addAll(limitedChannelResultItems);
            } else {
                resultItems.addAll(searchResponse);
            }
        }
        return resultItems;
    }//appendPublicChannelList

    private ArrayList<SearchResultItem> appendPublicBotList(ArrayList<SearchResultItem> resultItems,ArrayList<SearchResultItem> searchResponse) {
        // Same shape for unfollowed bots, with type 25 for the "more" item.
        if(searchResponse != null && searchResponse.size() > 0)
        {
            ArrayList<SearchResultItem> limitedBotResultItems = new ArrayList<>();
            String title = getString(StringRes.search_result_title_unfollowed_bot);
            resultItems.add(new SearchResultItem(12, null, 1, title));
            if ("global_search".equals(searchType)) {
                appendExtraMessageTipsForList(limitedBotResultItems, searchResponse, 25, searchType, -1);//添加查看更多
                resultItems.addAll(limitedBotResultItems);
            } else {
                resultItems.addAll(searchResponse);
            }
        }
        return resultItems;
    }
    /**
     * 非安全模式下过滤本地搜索结果
     */
    private void filterLocalResults() {
        // Builds the non-secure view in two passes over searchItems: the first counts what will
        // survive so section headings can be judged, the second copies the visible items.
        // searchItems itself is left unchanged.
        ArrayList<SearchResultItem> filteredData = new ArrayList<>();
        resultAdapter.setmSearchKeyWords(keyword.toLowerCase());
        ArrayList<SearchResultItem> origin = getSearchItems();
        //计算与小秘书的聊天记录的条数
        int noSecretMsgTimes = 0;
        int hideOrCorruptMsgTimes = 0;
        for (SearchResultItem item : origin) {
            if (item instanceof ChatSearchItem) {//如果为聊天记录
                if ("single".equals(((ChatSearchItem) item).getmChatType())) {//如果是单聊,且和小秘书有关
                    String uniqueID = item.getName();
                    if (ActivityUtils.isAKeyAssistant(uniqueID)) {
                        noSecretMsgTimes++;
                    }


                }
            } else if (item instanceof SecureSearchItem) {
                if ("plain".equals(((SecureSearchItem) item).getmSecurity()))//明文的资源
                    hideOrCorruptMsgTimes++;
                else if (item.getCount() > 1)//加密的数目大于1个
                    hideOrCorruptMsgTimes++;


            }
        }

        // Chat records: type-6 more items stay only for the assistant, channel chats are dropped,
        // plain chats stay and the rest are dropped. Secure items: more items, plain ones and
        // counts above 1 stay. Other items all stay except some headings.
        for (SearchResultItem item : origin) {//过斜非安全资源类型的
            if (item instanceof ChatSearchItem) {
                ChatSearchItem chatItem = (ChatSearchItem) item;
                if (chatItem.getType() == 6) {
                    if (ActivityUtils.isAKeyAssistant(chatItem.getName())) {//小秘书
                        filteredData.add(item);
                    }
                }
                else if("channel".equals(chatItem.getmChatType()))
                {
                    continue;
                }
                else if ("plain".equals(chatItem.getmSecurity())) {//明文的资源
                    filteredData.add(item);
                }
            } else if (item instanceof SecureSearchItem) {
                SecureSearchItem secureItem = (SecureSearchItem) item;
                if (secureItem.getType() == 6) {//查看更多项
                    filteredData.add(item);
                }
                else if ("plain".equals(secureItem.getmSecurity()))//明文的资源
                    filteredData.add(item);
                else if (item.getCount() > 1)//加密的数目大于1个
                    filteredData.add(item);
            } else {
                // Group-message and channel-message headings are always dropped; the
                // single-message heading is dropped when no assistant chat was counted, and the
                // call-log heading when no secure item survived. Example: call-log title, one
                // plain item and one encrypted item with count 1 gives a count of 1, so the title
                // and the plain item show and the encrypted one is hidden.
                if (12 == item.getType() && (item.getDisplayName().equals(getString(StringRes.search_result_title_group_msg))
                        || (item.getDisplayName().equals(getString(StringRes.search_result_title_single_msg)) && noSecretMsgTimes == 0)
                        || (item.getDisplayName().equals(getString(StringRes.search_result_title_calllog)) && hideOrCorruptMsgTimes == 0)
                        || item.getDisplayName().equals(getString(StringRes.search_result_title_channel_msg)))) {
                    continue;
                }//隐藏没有可显示内容的聊天记录和通话记录标题
                filteredData.add(item);
            }//else
        }//for

        // The adapter gets the filtered copy, so switching back to secure mode can show everything
        // again from searchItems.
        resultAdapter.refreshList(filteredData);
    }

    /**
     * 对结果进行搜索
     * @param showProgress 是否显示进度条
     */
    void performSearch(boolean showProgress) {
        // A non-empty input starts a new search: the keyword is stored, a fresh millisecond id
        // makes results of any earlier id fail the id checks, listeners are bound, and the request
        // is posted for onEventAsync.
        String keywordsTemp = searchInput.getText().toString();

        if (!StringUtils.isEmptyString(keywordsTemp)) {
            keyword = keywordsTemp;
            //キーワードが変更された場合、IDも変更する．これで初めて新規検索が行われるようになる．
            searchId = System.currentTimeMillis();
            if (showProgress) getIBaseActivity().showPGDialog(null, getString(StringRes.searching_pls_wait));
            Logger.i(TAG, "start search,id:" + searchId);
            bindItemListeners();
            EventBusHelper.sendEvent(new SearchRequestEvent(searchId, keyword));
        } else {
            //输入框发生改变时，显示内容也改变
            resultAdapter.refreshList(new ArrayList<SearchResultItem>());
            onSearchResult(-1);
        }
    }//performSearch

    /**
     * @param _searchId 要对找到的数据进行操作的id,相当于当前id
     */
    void onSearchResult(long _searchId) {
        // Only a matching id refreshes the list; the layout choice below runs either way and
        // depends only on the adapter count and the input text.
        if (searchId == _searchId) {
            refreshResultList();
            Logger.i(TAG, "my search,list size:" + resultAdapter.getCount());
        } else {
            Logger.w(TAG, "other search,my id:" + searchId + ",other id:" + _searchId + ",type:" + searchType);
        }
        // 検索結果なしの場合のレイアウトに変更するかどうかの判定
        if (resultAdapter.getCount() == 0) {
            // Empty results with empty input show the intro layout, except on tab-opened screens.
            // Empty results with text show the no-result layout. Any result hides both layouts and
            // shows the list.
            if (TextUtils.isEmpty(searchInput.getText())) {
                if (!isClassify)
                    searchContentLayout.setVisibility(View.VISIBLE);
                emptyResultLayout.setVisibility(View.GONE);
            } else {
                emptyResultLayout.setVisibility(View.VISIBLE);
                searchContentLayout.setVisibility(View.GONE);
            }
            resultListView.setVisibility(View.GONE);
        } else {
            emptyResultLayout.setVisibility(View.GONE);
            searchContentLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }//onSearchResult


    /**
     * 查看更多时追加到新的list里面
     * 限制不同list的长度为指定个数
     *
     * @param limit_list  要设置为限制的列表(必须为空)
     * @param origin_list 原始列表,为全集
     * @param viewType    查看更多补丁类型
     * @param cmd         搜索类型,仅全局搜索时做限制
     * @param chatKind    查看更多补丁的种类:-1,普通 1,单聊 2,群聊 3,频道
     */
    private void appendExtraMessageTipsForList(ArrayList<SearchResultItem> limit_list, ArrayList<SearchResultItem> origin_list, int viewType, String cmd, int chatKind) {
        // Only global_search is limited; for other commands, or a null list, limit_list is left
        // untouched. The first min(3, size) items are copied, and only when more than 3 exist a
        // "more" item carrying viewType and the full size is added. Example: 7 messages, viewType
        // 6, chatKind 2 gives 3 rows plus a ChatSearchItem with count 7 and chat type "group".
        if ("global_search".equals(cmd)) {
            if ((limit_list == null) || (origin_list == null)) {
                return;
            }

            int limit_length = 3;

            int length = Math.min(limit_length, origin_list.size());//取组件的最小值返回
            for (int i = 0; i < length; i++) {
                SearchResultItem item = origin_list.get(i);
                limit_list.add(item);
            }
            if (origin_list.size() > limit_length) {//添加查看更多补丁
                // chatKind -1 adds a plain SearchResultItem; 1, 2 and 3 add a ChatSearchItem typed
                // single, group or channel so ResultClickListener can open the matching message
                // search. Any other value adds no "more" item.
                if (-1 == chatKind) {
                    limit_list.add(new SearchResultItem(viewType, null, origin_list.size(), null));
                } else if (1 == chatKind) {
                    ChatSearchItem item = new ChatSearchItem(viewType, null, null, origin_list.size(), null);
                    item.setmChatType("single");
                    limit_list.add(item);
                } else if (2 == chatKind) {
                    ChatSearchItem item = new ChatSearchItem(viewType, null, null, origin_list.size(), null);
                    item.setmChatType("group");
                    limit_list.add(item);
                } else if (3 == chatKind) {//频道搜索聊天记录
                    ChatSearchItem item = new ChatSearchItem(viewType, null, null, origin_list.size(), null);
                    item.setmChatType("channel");
                    limit_list.add(item);
                }

            }
        }
    }

    /**
     * 打开指定的搜索类型
     *
     * @param type 搜索指定的类型
     */
    private void openSearchType(String type) {
        // The new screen inherits this searchId and keyword, so its applySearchType reads the
        // cached data for its type without searching again. EXTRA_IS_CLASSIFY is not set, so it
        // keeps the default false.
        Intent intent = new Intent();
        intent.putExtra("search_type", type);
        intent.putExtra("search_id", searchId);
        intent.putExtra("search_key", keyword);
        intent.setClass(context, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }//openSearchType


    /**
     * Returns the live list itself, not a copy; the adapter copy in refreshResultList is what
     * keeps later edits from reaching the shown data in secure mode.
     */
    final synchronized ArrayList<SearchResultItem> getSearchItems() {
        return searchItems;
    }//getSearchItems

    /*** Item的增删和获取 */
    private void addItem(SearchResultItem item, int in) {
        // -1 appends; any other value inserts at that index and must lie between 0 and the current
        // size, or ArrayList throws IndexOutOfBoundsException.
        if (in == -1) {
            getSearchItems().add(item);
        } else {
            getSearchItems().add(in, item);
        }
    }//addItem

    /**
     * Same index rule as addItem. items must not be null, since ArrayList.addAll throws
     * NullPointerException on a null collection.
     */
    private void addItems(ArrayList<SearchResultItem> items, int in) {
        if (in == -1) {
            getSearchItems().addAll(items);
        } else {
            getSearchItems().addAll(in, items);
        }
    }//addItems

    /**
     * 获取具体的数据.
     *
     * @return 具体的数据
     */
    public ArrayList<SearchResultItem> handleDataAfterLocalSearchFinish() {
        // Runs on the io thread inside onEventAsync's map and returns a new list; searchItems is
        // not touched. Sections are added in a fixed order: users, joined groups, followed
        // channels, followed bots, single-chat messages, channel messages, group messages, call
        // logs. Each is added only when its cache for searchId is non-empty, limited to 3 rows
        // plus a "more" item in global_search.
        ArrayList<SearchResultItem> finalItems = new ArrayList<>();
        boolean displayData = false;

        if ("global_search".equals(searchType) || "user_search".equals(searchType) || "u_g_search".equals(searchType)) {
            ArrayList<SearchResultItem> userSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "user_search");
            if (userSearchResultItems != null && userSearchResultItems.size() > 0) {
                //筛选好的结果进行数据处理

                if ("global_search".equals(searchType)) {
                    String title = getString(StringRes.search_result_title_user);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    ArrayList<SearchResultItem> limitUserResultItems = new ArrayList<>();
                    appendExtraMessageTipsForList(limitUserResultItems, userSearchResultItems, 2, searchType, -1);//添加查看更多
                    finalItems.addAll(limitUserResultItems);
                } else {
                    String title = getString(StringRes.search_result_title_user);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    finalItems.addAll(userSearchResultItems);
                }
            }

            // Set whenever this block is entered, even with no local hits, so user-related types
            // still get the footer that leads to the server search.
            displayData = true;
        }

        if ("global_search".equals(searchType) || "group_search".equals(searchType) || "u_g_search".equals(searchType)) {
            ArrayList<SearchResultItem> groupSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "group_search");
            if (groupSearchResultItems != null && groupSearchResultItems.size() > 0) {
                //筛选好的结果进行数据处理
                if ("global_search".equals(searchType)) {
                    String title = getString(StringRes.search_result_title_joined_group);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    ArrayList<SearchResultItem> limitGroupResultItems = new ArrayList<>();
                    appendExtraMessageTipsForList(limitGroupResultItems, groupSearchResultItems, 4, searchType, -1);//添加查看更多
                    finalItems.addAll(limitGroupResultItems);
                } else {
                    String title = getString(StringRes.search_result_title_joined_group);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    finalItems.addAll(groupSearchResultItems);
                }
            }

            displayData = true;
        }
        // stg_channel_search and stg_bot_search also read the local l_c_search and l_b_search
        // caches here, so a stranger-channel or stranger-bot screen lists local matches above the
        // server ones.
        if ("global_search".equals(searchType) || "l_c_search".equals(searchType) || "stg_channel_search".equals(searchType)) {//搜索本地的channel
            ArrayList<SearchResultItem> channelSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "l_c_search");
            if (channelSearchResultItems != null && channelSearchResultItems.size() > 0) {
                //筛选好的结果进行数据处理
                if ("global_search".equals(searchType)) {
                    String title = getString(StringRes.search_result_title_followed_channel);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    ArrayList<SearchResultItem> limitChannelResultItems = new ArrayList<>();
                    appendExtraMessageTipsForList(limitChannelResultItems, channelSearchResultItems, 18, searchType, -1);//添加查看更多
                    finalItems.addAll(limitChannelResultItems);
                } else {
                    String title = getString(StringRes.search_result_title_followed_channel);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    finalItems.addAll(channelSearchResultItems);
                }
            }

            displayData = true;
        }
        if ("global_search".equals(searchType) || "l_b_search".equals(searchType) || "stg_bot_search".equals(searchType)) {//搜索本地的bot
            ArrayList<SearchResultItem> botSearchResultItems = SearchManager.getInstance().getSearchedData(searchId, "l_b_search");
            if (botSearchResultItems != null && botSearchResultItems.size() > 0) {
                //筛选好的结果进行数据处理
                if ("global_search".equals(searchType)) {
                    String title = getString(StringRes.search_result_title_followed_bot);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    ArrayList<SearchResultItem> limitBotResultItems = new ArrayList<>();
                    appendExtraMessageTipsForList(limitBotResultItems, botSearchResultItems, 22, searchType, -1);//添加查看更多
                    finalItems.addAll(limitBotResultItems);
                } else {
                    String title = getString(StringRes.search_result_title_followed_bot);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    finalItems.addAll(botSearchResultItems);
                }
            }

            displayData = true;
        }

        if ("global_search".equals(searchType) || "single_msg_search".equals(searchType) || "msg_search".equals(searchType)) {
            ArrayList<SearchResultItem> singleMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "single_msg_search");
            if (singleMsgSearchedData != null && singleMsgSearchedData.size() > 0) {

                // With a target set, messages are filtered to searchMsgWith and searchType becomes
                // single_msg_search first. The global_search check below then sees that value, so
                // every filtered row is added. The title is the user's nickname, or "" when not
                // found, plus the x_msg suffix.
                if (this.targetJid != null) {
                    ArrayList<SearchResultItem> singleMsgItems = SearchManager.getInstance().filterMessageModel(this.searchMsgWith, singleMsgSearchedData);
                    this.searchType = "single_msg_search";
                    User user = UserManager.getInstance().getUserInfoByName(searchMsgWith, false, false, null);
                    String title = "";
                    if (user != null) title = user.getNickName();
                    title += getString(StringRes.x_msg);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultItem> limitSingleMsgResultItems = new ArrayList<>();
                        appendExtraMessageTipsForList(limitSingleMsgResultItems, singleMsgItems, 6, "global_search", 1);
                        finalItems.addAll(limitSingleMsgResultItems);
                    } else {
                        finalItems.addAll(singleMsgItems);
                    }
                } else {
                    //筛选好的结果进行数据处理
                    ArrayList<SearchResultItem> singleMsgItems = SearchManager.getInstance().getMessageModelGroup(singleMsgSearchedData);
                    String title = getString(StringRes.search_result_title_single_msg);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultItem> limitSingleMsgResultItems = new ArrayList<>();
                        appendExtraMessageTipsForList(limitSingleMsgResultItems, singleMsgItems, 6, "global_search", 1);
                        finalItems.addAll(limitSingleMsgResultItems);
                    } else {
                        finalItems.addAll(singleMsgItems);
                    }
                }
            }//if

        }

        if ("global_search".equals(searchType) || "ch-m-s".equals(searchType) || "msg_search".equals(searchType))//channel聊天记录
        {
            // Channel messages follow the single-chat shape: filtered and retitled with the
            // channel name, and searchType set to ch-m-s, when a target exists; otherwise grouped,
            // with chatKind 3 for the "more" item.
            ArrayList<SearchResultItem> channelMsgSearchData = SearchManager.getInstance().getSearchedData(searchId, "ch-m-s");
            if (channelMsgSearchData != null && channelMsgSearchData.size() > 0) {

                if (this.targetJid != null) {
                    ArrayList<SearchResultItem> singleMsgItems = SearchManager.getInstance().filterMessageModel(this.searchMsgWith, channelMsgSearchData);
                    this.searchType = "ch-m-s";
                    ChannelInfo info = ChannelManager.getSingleton().getChannelByName(searchMsgWith);
                    String title = "";
                    if (info != null) title = info.name;
                    title += getString(StringRes.x_msg);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultItem> limitSingleMsgResultItems = new ArrayList<>();
                        appendExtraMessageTipsForList(limitSingleMsgResultItems, singleMsgItems, 6, "global_search", 3);
                        finalItems.addAll(limitSingleMsgResultItems);
                    } else {
                        finalItems.addAll(singleMsgItems);
                    }
                } else {
                    //筛选好的结果进行数据处理
                    ArrayList<SearchResultItem> singleMsgItems = SearchManager.getInstance().getMessageModelGroup(channelMsgSearchData);
                    String title = getString(StringRes.search_result_title_channel_msg);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultItem> limitSingleMsgResultItems = new ArrayList<>();
                        appendExtraMessageTipsForList(limitSingleMsgResultItems, singleMsgItems, 6, "global_search", 3);
                        finalItems.addAll(limitSingleMsgResultItems);
                    } else {
                        finalItems.addAll(singleMsgItems);
                    }
                }
            }//if
        }

        if ("global_search".equals(searchType) || "group_msg_search".equals(searchType) || "msg_search".equals(searchType)) {
            ArrayList<SearchResultItem> groupMsgSearchedData = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
            if (groupMsgSearchedData != null && groupMsgSearchedData.size() > 0) {

                // Unlike the two blocks above, searchType is not rewritten here. The title uses
                // the group nickname only when searchMsgWith contains "_" and GroupManager knows
                // the group, and otherwise just the x_msg suffix.
                if (this.targetJid != null) {
                    String name = "";
                    Group g2;
                    if (searchMsgWith.contains("_") && (g2 = GroupManager.getInstance().getGroupBySimpleName(searchMsgWith)) != null) {
                        name = g2.getNickName();
                    }
                    String title = name + getString(StringRes.x_msg);
                    finalItems.add(new SearchResultItem(12, null, 1, title));
                    //筛选好的结果进行数据处理
                    ArrayList<SearchResultItem> groupMsgItems = SearchManager.getInstance().filterMessageModel(this.searchMsgWith, groupMsgSearchedData);

                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultItem> limitGroupMsgResultItems = new ArrayList<>();
                        appendExtraMessageTipsForList(limitGroupMsgResultItems, groupMsgItems, 6, searchType, 2);

                        finalItems.addAll(limitGroupMsgResultItems);
                    } else {
                        finalItems.addAll(groupMsgItems);
                    }
                } else {
                    //筛选好的结果进行数据处理
                    ArrayList<SearchResultItem> groupMsgItems = SearchManager.getInstance().getMessageModelGroup(groupMsgSearchedData);
                    String title = getString(StringRes.search_result_title_group_msg);
                    finalItems.add(new SearchResultItem(12, null, 1, title));

                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultItem> limitGroupMsgResultItems = new ArrayList<>();
                        appendExtraMessageTipsForList(limitGroupMsgResultItems, groupMsgItems, 6, searchType, 2);

                        finalItems.addAll(limitGroupMsgResultItems);
                    } else {
                        finalItems.addAll(groupMsgItems);
                    }
                }
            }
        }

        // Call logs are not grouped; in global_search the first 3 are kept with a type-11 "more"
        // item, and calllog_search shows them all.
        if ("global_search".equals(searchType) || "calllog_search".equals(searchType)) {
            ArrayList<SearchResultItem> callLogSearchedData = SearchManager.getInstance().getSearchedData(searchId, "calllog_search");
            if (callLogSearchedData != null && callLogSearchedData.size() > 0) {
                //筛选好的结果进行数据处理
                String title = getString(StringRes.search_result_title_calllog);
                finalItems.add(new SearchResultItem(12, null, 1, title));

                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultItem> limitCallLogResultItems = new ArrayList<>();
                    appendExtraMessageTipsForList(limitCallLogResultItems, callLogSearchedData, 11, searchType, -1);
                    finalItems.addAll(limitCallLogResultItems);
                } else if ("calllog_search".equals(searchType)) {
                    finalItems.addAll(callLogSearchedData);
                }
            }
        }

        // The type-17 footer is added only for types that entered one of the first four blocks.
        // Message-only and call-log searches get no server-search row, for example msg_search.
        if (displayData) {
            SearchResultItem footItem = new SearchResultItem();
            footItem.setType(17);
            finalItems.add(footItem);
        }

        return finalItems;
    }


    /**
     * Reads "server_id" from the launching intent on each call; null when the extra is absent.
     */
    private String getServerId() {
        return this.getIntent().getStringExtra("server_id");
    }


    /**
     * Resolves the server id through AppConfigManager; applySearchType returns early when the
     * result is null.
     */
    private Akeychat.ServerSyncResponse getTargetServer() {
        return AppConfigManager.getInstance().getServerById(this.getServerId());
    }

    /**
     * 在异步线程中发送加群请求
     */
    public void onEventAsync(JoinGroupRequestEvent event) {
        // Runs on a background thread, so the blocking sendJoinGroupRequest stays off the UI
        // thread. Only the instance that stamped this requestTime sends. The status is posted back
        // with the same time so onEventMainThread(JoinGroupResultEvent) on the same screen can
        // match it.
        if(this.joinRequestTime != event.requestTime)
        {
            Logger.w(TAG,"other event-async");
            return;
        }
        String status = GroupManager.getInstance().sendJoinGroupRequest(event.aimUser,event.verTips);
        EventBus.getDefault().post(new JoinGroupResultEvent(joinRequestTime,status, event.aimUser));
    }//onEventAsync
    /**
     * 更新搜索类型对应的标签和输入提示
     */
    private void updateTabSelection() {
        // global_search selects only the "all" tab and shows the intro. The other listed types
        // hide the intro and set a type-specific hint, and user_search prefers a non-empty
        // EXTRA_SEARCH_HINT extra. Types not listed keep their layout and hint here, and their tab
        // states are not changed.
        if ("global_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.VISIBLE);//搜索结果的滚动界面
            allTab.setSelected(true);
            friendTab.setSelected(false);
            groupTab.setSelected(false);
            channelTab.setSelected(false);
            msgTab.setSelected(false);
            botTab.setSelected(false);
            searchInput.setHint(getString(StringRes.search_global_hint));//修改输入提示
        } else if ("user_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_SEARCH_HINT"))) {
                searchInput.setHint(getIntent().getStringExtra("EXTRA_SEARCH_HINT"));
            }
            else {
                searchInput.setHint(getString(StringRes.search_user));
            }


        } else if ("group_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(getString(StringRes.search_group));
        } else if ("l_c_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(getString(StringRes.search_channel_hint));
        } else if ("session_msg_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(getString(StringRes.search_msg));
        }
        else if ("l_b_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(getString(StringRes.search_bot_hint));//机器人搜索对应的地方
        }
    }//updateTabSelection
}
