/*
 * Runs the main tabbed screen shown after login, built from a NonSwipeableViewPager of fragments,
 * bottom tab labels, a title bar and a lazily built SlidingMenu with profile details and online
 * desktop sessions. onCreate routes the launch intent through handleIntentAction, then, only when
 * logged in, registers the screen receiver, builds the views and pager (initView →
 * initLoginSuccessView → initViewPager) and registers with EventBus as a sticky subscriber.
 * onResume builds the sliding menu and repaints the secure or plain theme. Tab changes always go
 * through switchTab, which calls doChange with the old index before storing the new one in
 * currentTabIndex. Most EventBus handlers find SessionFragment, ContactFragment or
 * WorkspaceFragment by type in the adapter's list and forward the event, doing nothing when that
 * page is absent.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.common.AppConstants;
import ak.common.ColorRes;
import ak.common.DimenRes;
import ak.common.DrawableRes;
import ak.common.IdRes;
import ak.common.LayoutRes;
import ak.common.StringRes;
import ak.common.callback.ResultCallback;
import ak.h.c.jct.JCTFragment;
import ak.common.task.StopSecModeTask;
import ak.contract.LoginPresenter;
import ak.group.event.AKeyStatusEvent;
import ak.group.event.AddUserEvent;
import ak.group.event.AppEvent;
import ak.group.event.AuditEvent;
import ak.group.event.BotEvent;
import ak.event.BulkRemoteDestroyEvent;
import ak.group.event.BurnAfterReadEvent;
import ak.group.event.ChannelEvent;
import ak.group.event.ChatMessageEvent;
import ak.group.event.ComposedGroupAvatarEvent;
import ak.group.event.ContactRefreshEvent;
import ak.group.event.DownloadProgressEvent;
import ak.group.event.FriendSyncFinishEvent;
import ak.group.event.GlobalRefreshEvent;
import ak.group.event.GroupInfoChangedEvent;
import ak.group.event.GroupRefreshEvent;
import ak.group.event.GroupRemoteDestroyEvent;
import ak.group.event.LicenseChangedEvent;
import ak.group.event.MenuCaRefreshEvent;
import ak.group.event.MyInfoChangedEvent;
import ak.group.event.NetChangeEvent;
import ak.group.event.NoUserEvent;
import ak.group.event.OrgBeanEvent;
import ak.group.event.OutsideIntentEvent;
import ak.group.event.PrepareEvent;
import ak.group.event.RefreshDesktopSessionsEvent;
import ak.event.RefreshNoticeEvent;
import ak.group.event.SatelliteConnectEvent;
import ak.group.event.SatelliteDisconnectEvent;
import ak.group.event.SecurityChangedEvent;
import ak.group.event.SessionChangedEvent;
import ak.group.event.SessionDeleteEvent;
import ak.group.event.SessionSyncFinishEvent;
import ak.group.event.SetAllMessageEvent;
import ak.group.event.SingleSessionDestroyEvent;
import ak.group.event.SingleSessionEvent;
import ak.group.event.SlidingEnableEvent;
import ak.group.event.SupportFlag;
import ak.group.event.SupportNewsChangedEvent;
import ak.event.SupportStatusEvent;
import ak.group.event.ToastEventFactory;
import ak.group.event.UpdateInfoEvent;
import ak.group.event.UserDeleteEvent;
import ak.group.event.UserInfoChangedEvent;
import ak.group.event.UserInfoUpdateEvent;
import ak.group.event.UserProfileChangedEvent;
import ak.group.event.UserUpdateResultEvent;
import ak.group.event.WorkflowChangedEvent;
import ak.group.event.WorkspaceChangedEvent;
import app.im.module.DesktopSessions;
import app.im.module.EnterpriseInfo;
import app.im.module.OnlineSession;
import app.im.module.User;
import ak.im.modules.dlp.DlpHelper;
import ak.im.modules.mimotalk.MimotalkHelper;
import ak.im.modules.mimotalk.bluetooth.BluetoothDevicesActivity;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.BadgeManager;
import ak.im.sdk.manager.CallManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.sdk.manager.IntentManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UpgradeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.settings.AboutAPPActivity;
import ak.im.ui.activity.settings.ManageOnlineSessionsActivity;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.ui.activity.settings.SystemSettingActivity;
import ak.im.ui.fragment.FortuneFragment;
import ak.im.ui.fragment.HomePageFragment;
import ak.im.ui.fragment.NewsFragment;
import ak.im.ui.fragment.PointsMallFragment;
import ak.im.ui.fragment.WorkspaceFragment;
import ak.im.ui.view.AppUpdateDialog;
import ak.im.ui.view.FloatActionButton;
import ak.im.ui.view.MainView;
import ak.im.ui.view.NonSwipeableViewPager;
import ak.im.ui.view.OnlineDeviceAdapter;
import ak.im.ui.view.SlidingMenu;
import ak.im.ui.view.TabPagerAdapter;
import ak.im.ui.view.intf.LoginSuccessAware;
import ak.im.utils.ActivityUtils;
import ak.im.utils.DisplayUtil;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.RomUtils;
import ak.im.utils.ShareHelper;
import ak.im.utils.StringUtils;
import app.presenter.impl.LoginPresenterImpl;
import ak.rx.BaseObserver;
import im.smack.LoginResultEvent;
import app.messaging.LogoutTask;
import ak.view.MessageDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.huawei.android.hms.agent.HMSAgent;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.zxing.CaptureActivity;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * Implements MainView so the login presenter can show or dismiss its dialogs and toasts here,
 * View.OnClickListener for the bottom tab layouts and labels, and LoginSuccessAware, whose single
 * method always answers true.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends OldActivity implements MainView, View.OnClickListener, LoginSuccessAware {

    /**
     * Bottom tab labels; selectTab marks the label of the current page as selected and clears the
     * selected state on the others.
     */
    private TextView topRightText;
    private TextView contactsTab;
    private TextView newsTab;
    private TextView appTab;
    private TextView meTab;

    /**
     * May be null; every use below checks for null before touching it.
     */
    @Nullable
    private ImageView menuButton;
    /**
     * doChange calls showTitleBar first on every tab change, because the PointsMallFragment and
     * JCTFragment branches hide this bar.
     */
    private View titleBar;
    /**
     * Null until onResume runs initSlidingMenu (after a 500 ms delay the first time), so onKeyDown
     * and refreshMyInfoView check it before use.
     */
    private SlidingMenu slidingMenu;
    View menuView;

    /**
     * Unread-count badge on the message tab, filled by setMessagePaoPao; tapping it scrolls the
     * session list only while that list is the visible page.
     */
    private TextView messagePaoPaoText;

    OnlineDeviceAdapter onlineDeviceAdapter;
    long lastEventTime;
    /**
     * Set to true when a desktop-session query or delete starts; while it is true both
     * queryOnlineDesktopSessions and deleteDesktopSessions return at once, so at most one such
     * request is started at a time.
     */
    boolean loading;
    /**
     * Each of these observers is disposed before a new request replaces it, so a response from an
     * older request is not delivered to the screen after a newer one begins.
     */
    private BaseObserver<DesktopSessions> desktopSessionsObserver;
    private BaseObserver<String> deleteSessionsObserver;
    /**
     * Intent that handleIntentAction works on: the parcelable "enter_main_activity_purpose_key"
     * extra if present, else the launch intent. Share and view intents set it to null once
     * handled; a send intent refused outside secure mode keeps it, so a later secModeCallback or
     * passcode result can run it again.
     */
    Intent actionIntent;
    private Intent startIntent;
    private NonSwipeableViewPager viewPager;
    private FloatActionButton aKeyButton;
    /**
     * Static timestamp written in onCreate and read by initView to log how long entering the main
     * screen took.
     */
    public static long startTime;
    /**
     * Lives in the sliding menu, so it is null until initSlidingMenu runs; updateDlpIcon checks
     * for that.
     */
    @Nullable
    private ImageView dlpIcon;
    private TextView mainTitle;
    private LoginPresenter loginPresenter;
    /**
     * Second title used only on the HomePageFragment page, where mainTitle is hidden and this one
     * shown; the other branches of doChange hide it or leave it as set.
     */
    private TextView jctMainTitle;
    /**
     * One dialog shared by showLoginResultDialog and showUpgradeHintDialog; its buttons and
     * dismiss listener are attached only when it is first created, so whichever method runs first
     * decides them.
     */
    private MessageDialog loginResultDialog;
    private ImageView searchButton;
    private View messageTabLayout;
    private View homePageLayout;
    private View fortuneTabLayout;
    private View mallTabLayout;
    private View appTabLayout;
    private View contactsTabLayout;
    private View newsTabLayout;
    private View meTabLayout;
    private TextView homePageTab;
    private TextView messageTab;
    private TextView fortuneTab;
    private TextView mallTab;
    /**
     * Set by finish(); onCreate and onResume stop early when it is true, so work is not started on
     * an activity that is already closing.
     */
    private boolean finished;

    /**
     * Throttles clicks to the first one in any two-second window, so quick repeated taps open one
     * web page; the subscription is bound to the activity lifecycle through bindAutoDispose and
     * ends with it.
     */
    private void setupPurchaseLink(View purchaseBtn) {
        RxView.clicks(purchaseBtn).throttleFirst(2, TimeUnit.SECONDS).as(this.bindAutoDispose()).subscribe(o -> {
            String buyUrl = "http://vendor.example/guide/Enterprise-purchase.html";
            ActivityUtils.startWebActivity(buyUrl, this);
        });
    }

    /**
     * From API 21, lets the content draw under a transparent status bar and sizes the fake status
     * bar view to the real status-bar height so page content starts below it. Dark status-bar
     * icons are requested only on API 23+ when the base activity asks for them in secure mode and
     * secure mode is on. Below API 21 the fake bar height is 0, because the layout is not drawn
     * under the status bar there.
     */
    private void adjustStatusBarHeight() {
        ensureFakeStatusBar();
        ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
        TabPagerAdapter tabAdapter = getTabAdapter();
        Fragment recentFragment = null;
        if (tabAdapter != null)
            recentFragment = tabAdapter.getItem(currentTabIndex);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getIBaseActivity().makeLightStatusBarInSecMode()
                    && AKeyManager.isSecurity()
                    ? (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    : (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
            //设置状态栏颜色
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.transparent_absolute));
            lp.height = DisplayUtil.getStatusBarHeight(this);
        } else {
            lp.height = 0;
        }
        fakeStatusBar.setLayoutParams(lp);
    }

    /**
     * Returns at once when not logged in. Otherwise it creates the login presenter, builds the
     * logged-in views and pager, and decides whether secure mode is switched on automatically.
     * Each branch below depends on the user's passcode switch: with it off the secure-mode button
     * is clicked for the user, and with it on the lock screen starts instead.
     */
    @SuppressLint("CheckResult")
    private void initView() {
        if (!AKApplication.isAppHadLogin()) {
            Logger.w(TAG, "is not login do not here");
            return;
        }
        long now = System.currentTimeMillis();
        loginPresenter = new LoginPresenterImpl(this);
        initLoginSuccessView();
        AKeyManager.showSecModeSwitch(aKeyButton);
        AKeyManager.getInstance().noWorkAKeySendScanMessage();
        boolean securityAutoClose = AppConfigManager.getInstance().isSecurityAutoClose();
        boolean securityStatus = AKeyManager.isSecurity();
        boolean appHadLogin = AKApplication.isAppHadLogin();
        String flagValueCheckText = "check flag value," + "is-auto-close:" + securityAutoClose + ",is-security-mode:" + securityStatus + ",is login :" + appHadLogin;
        Logger.i(TAG, flagValueCheckText);
        // Example: plain mode, auto close off, logged in and a button present → a 300 ms timer
        // runs on the io scheduler and its result is observed on the main thread, where view
        // clicks are allowed.
        if (aKeyButton != null && !securityStatus && !securityAutoClose && appHadLogin) {
            Observable.timer(300L, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                // Checked again when the timer fires, because secure mode may have been switched
                // on during the 300 ms wait; clicking then would toggle it back off.
                if (AKeyManager.isSecurity())
                    return;
                User userMe = UserManager.getInstance().getUserMe();
                // Only a user whose passcode switch is off gets the automatic click; a null user
                // gets nothing.
                if (userMe != null && !userMe.getPasscodeSwitch()) {
                    aKeyButton.performClick();
                }
            });
        }
        Logger.i(TAG, "enter main inter face,time diff:" + (System.currentTimeMillis() - startTime));
        User me = UserManager.getInstance().getUserMe();
        // A user with the passcode switch on gets the lock screen started here instead of the
        // automatic secure-mode click.
        if (me != null && me.getPasscodeSwitch())
            AKeyManager.getInstance().startNowLock();
        Logger.i(TAG, "check init view time diff:" + (System.currentTimeMillis() - now));
    }


    /**
     * Looked up lazily by ensureFakeStatusBar; every method that resizes or colors it calls that
     * first, because some run before any other lookup.
     */
    private View fakeStatusBar;

    private void ensureFakeStatusBar() {
        if (fakeStatusBar == null) {
            fakeStatusBar = findViewById(IdRes.v_fake_status_bar);
        }
    }


    /**
     * CA entry in the sliding menu; hideCaMenuItem sets it to GONE when the menu is built and
     * again on each MenuCaRefreshEvent.
     */
    private View caMenuItem;

    /**
     * The index is a pager position, and positions depend on which optional pages exist. With
     * workspace and news both off the pager is [HomePage, Session, Contact, JCT], so index 2 opens
     * contacts; with both on it is [HomePage, Session, Workspace, Contact, News, JCT], where 2 is
     * the workspace page.
     */
    public static void startFragment(Activity context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("start_index_extra", index);
        context.startActivity(intent);
    }

    /**
     * The receiverRegistered flag keeps the receiver from being registered twice;
     * unregisterScreenReceiver clears it, so registering and unregistering stay paired.
     */
    private void registerScreenReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(AppConstants.screenLockAction);
            filter.addAction(AppConstants.screenUnlockAction);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // Highest possible filter priority; priority matters only for ordered broadcasts.
            filter.setPriority(Integer.MAX_VALUE);
            this.registerReceiver(screenReceiver, filter);
            receiverRegistered = true;
        }
    }

    final String reasonKey = "reason";
    final String globalActionsKey = "globalactions";


    private void unregisterScreenReceiver() {
        if (receiverRegistered) {
            this.unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Runs the blocking SessionManager delete on the io scheduler and hands its result string to a
     * fresh DeleteDesktopSessionsObserver on the main thread. It shares the loading flag with
     * queryOnlineDesktopSessions, so a delete is refused while a query is running and the other
     * way round.
     */
    public void deleteDesktopSessions(String sessionItem) {
        if (loading) {
            Logger.w(TAG, "is loading.");
            return;
        }
        loading = true;
        if (deleteSessionsObserver != null)
            deleteSessionsObserver.dispose();
        deleteSessionsObserver = new DeleteDesktopSessionsObserver(this);
        Observable.<String>create(emitter -> {
            String result = SessionManager.getInstance().deleteDesktopSessions(sessionItem);
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deleteSessionsObserver);
    }

    /**
     * Created when the activity is constructed on the main thread, so posted work (the first
     * initSlidingMenu and delayed popup dismissal) runs on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler();

    @Override
    public void dismissLoginResultDialog() {
        if (loginResultDialog != null)
            loginResultDialog.dismiss();
    }

    /**
     * Counterpart of hideFakeBar. doChange and updateStatusBarColor pick between them: a
     * JCTFragment page gets a zero-height fake bar, and every other page gets one as tall as the
     * status bar.
     */
    public void displayFakeBar() {
        ensureFakeStatusBar();
        ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
        lp.height = DisplayUtil.getStatusBarHeight(this);
        fakeStatusBar.setLayoutParams(lp);
    }

    /**
     * Called by switchTab before currentTabIndex is updated. It restores the title bar, looks up
     * the fragment at currentIndex and sets the selected label, title text, title gravity and the
     * visibility of the more, search, back, home, share and top-right controls for that page type.
     * An index with no fragment leaves recentFragment null, so no branch runs and only the fake
     * bar is shown.
     */
    @Override
    public void doChange(int previousIndex, int currentIndex) {
        showTitleBar();
        TabPagerAdapter adapter = getTabAdapter();
        Fragment recentFragment = null;
        if (adapter != null)
            recentFragment = adapter.getItem(currentIndex);
        // On the home page the search button stops responding, because updateSearchIconByMode
        // replaces its image with the title background there.
        searchButton.setClickable(!(recentFragment instanceof HomePageFragment));
        if (recentFragment instanceof SessionFragment) {
            selectTab(messageTab);
            mainTitle.setGravity(Gravity.CENTER);
            mainTitle.setText(StringRes.session_title);
            jctMainTitle.setGravity(Gravity.CENTER);
            jctMainTitle.setText(StringRes.session_title);
            mainTitle.setVisibility(View.VISIBLE);
            jctMainTitle.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            updateSearchButton();
        } else if (recentFragment instanceof HomePageFragment) {
            selectTab(homePageTab);
            mainTitle.setGravity(Gravity.CENTER);
            topRightText.setVisibility(View.GONE);
            mainTitle.setText(StringRes.home_page);
            mainTitle.setVisibility(View.GONE);
            jctMainTitle.setText(StringRes.home_page);
            mainTitle.setVisibility(View.GONE);
            jctMainTitle.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            updateSearchIconByMode();
        } else if (recentFragment instanceof ContactFragment) {
            selectTab(contactsTab);
            mainTitle.setGravity(Gravity.CENTER);
            mainTitle.setText(StringRes.navi_contacts);
            jctMainTitle.setGravity(Gravity.CENTER);
            jctMainTitle.setText(StringRes.navi_contacts);
            mainTitle.setVisibility(View.VISIBLE);
            jctMainTitle.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            updateSearchButton();
        } else if (recentFragment instanceof NewsFragment) {
            selectTab(newsTab);
            updateSearchIconByMode();
            mainTitle.setGravity(Gravity.CENTER);
            mainTitle.setText(StringRes.news);
            moreButton.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else if (recentFragment instanceof WorkspaceFragment) {
            selectTab(appTab);
            updateSearchIconByMode();
            mainTitle.setGravity(Gravity.CENTER);
            String workspaceName = AppConfigManager.getInstance().getWorkspaceName(this);
            mainTitle.setText(workspaceName);
            moreButton.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else if (recentFragment instanceof FortuneFragment) {
            selectTab(fortuneTab);
            updateSearchIconByMode();
            mainTitle.setGravity(Gravity.CENTER);
            mainTitle.setText(StringRes.my_fortune);
            moreButton.setVisibility(View.INVISIBLE);
            topRightText.setText(StringRes.points_details);
            topRightText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else if (recentFragment instanceof PointsMallFragment) {
            selectTab(mallTab);
            updateSearchIconByMode();
            mainTitle.setGravity(Gravity.CENTER);
            mainTitle.setText(StringRes.points_mall);
            moreButton.setVisibility(View.VISIBLE);
            topRightText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            hideTitleBar();
        } else if (recentFragment instanceof JCTFragment) {
            selectTab(meTab);
            hideTitleBar();
        }
        if (recentFragment instanceof JCTFragment)
            hideFakeBar();
        else
            displayFakeBar();
    }

    /**
     * Records that the activity is finishing before the framework call, so the finished checks in
     * onCreate and onResume can see it.
     */
    @Override
    public void finish() {
        finished = true;
        super.finish();
    }


    ListView onlineDeviceList;
    /**
     * Backing list handed to OnlineDeviceAdapter; confirmDeleteSession reads from it by the
     * clicked row position, so its order must match the rows shown.
     */
    List<OnlineSession> onlineSessions = new ArrayList<>();

    private LinearLayout headLayout = null;
    private LinearLayout deviceLayout = null;
    private ImageView avatarImage = null;
    private ImageView sexIcon = null;
    private TextView nickNameText = null;
    private TextView asimIdText = null;
    private TextView shareText = null;
    private TextView setPwdText = null;
    private TextView enterpriseNameText = null;
    /**
     * Profile shown in the sliding menu, set by refreshMyInfoView; onActivityResult clones it.
     */
    private User currentUser = null;
    private String akeyId = null;
    /**
     * Created with a reference to this activity; registered and unregistered only through the two
     * methods guarded by receiverRegistered.
     */
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    private boolean receiverRegistered = false;


    /**
     * Linear search of the pager's list for the first ContactFragment; null when the pager or
     * adapter is not built yet or no such page exists. The three getters below work the same way
     * for their own types.
     */
    public ContactFragment getContactFragment() {
        TabPagerAdapter adapter = getTabAdapter();
        if (adapter != null) {
            ArrayList<Fragment> fragmentList = adapter.getFragmentList();
            for (Fragment f : fragmentList) {
                if (f instanceof ContactFragment)
                    return (ContactFragment) f;
            }
        }
        return null;
    }

    public HomePageFragment getJCTHomePageFragment() {
        TabPagerAdapter adapter = getTabAdapter();
        if (adapter != null) {
            ArrayList<Fragment> fragmentList = adapter.getFragmentList();
            for (Fragment f : fragmentList) {
                if (f instanceof HomePageFragment)
                    return (HomePageFragment) f;
            }
        }
        return null;
    }

    public SessionFragment getSessionFragment() {
        TabPagerAdapter adapter = getTabAdapter();
        if (adapter != null) {
            ArrayList<Fragment> fragmentList = adapter.getFragmentList();
            for (Fragment f : fragmentList) {
                if (f instanceof SessionFragment)
                    return (SessionFragment) f;
            }
        }
        return null;
    }

    /**
     * Null until initViewPager has created the pager, which happens only for a logged-in user;
     * callers treat null as "do nothing".
     */
    @Nullable
    public TabPagerAdapter getTabAdapter() {
        if (viewPager == null) {
            Logger.w(TAG, "view pager is null");
            return null;
        }
        return (TabPagerAdapter) viewPager.getAdapter();
    }

    public WorkspaceFragment getWorkspaceFragment() {
        TabPagerAdapter adapter = getTabAdapter();
        if (adapter != null) {
            ArrayList<Fragment> fragmentList = adapter.getFragmentList();
            for (Fragment f : fragmentList) {
                if (f instanceof WorkspaceFragment)
                    return (WorkspaceFragment) f;
            }
        }
        return null;
    }

    /**
     * Makes the first onResume delay building the sliding menu by 500 ms; later resumes build or
     * refresh it at once.
     */
    private boolean firstResume = true;

    /**
     * Dispatches actionIntent by its action. When not logged in, the intent is posted as an
     * OutsideIntentEvent naming AKeyLauncherActivity and the launcher is started with it. When
     * logged in: ACTION_SEND needs secure mode, ACTION_VIEW goes to the browser handler, the
     * custom share action looks up third-app info, and any other action only triggers the pending
     * AV-push check. A null actionIntent is only logged.
     */
    public void handleIntentAction() {
        boolean isLogin = AKApplication.isAppHadLogin();
        if (actionIntent != null) {
            String action = actionIntent.getAction();
            if (!isLogin) {
                OutsideIntentEvent intentEvent = new OutsideIntentEvent();
                intentEvent.intent = actionIntent;
                intentEvent.launcherClass = AKeyLauncherActivity.class;
                EventBusHelper.sendEvent(intentEvent);
                ActivityUtils.startLauncherActivityIntent(actionIntent, this);
                return;
            }
            Logger.i(TAG, "action is:" + action);
            if (Intent.ACTION_SEND.equals(action)) {
                // Outside secure mode the share is refused with a toast and actionIntent is kept,
                // so once secure mode opens (secModeCallback or passcode result 3) this method
                // runs again and the share goes ahead.
                if (!AKeyManager.isSecurity()) {
                    getIBaseActivity().showToast(getString(StringRes.before_share_you_should_open_sec_mode));
                    return;
                }
                handleOutsideIntent(actionIntent);
                actionIntent = null;
            } else if (Intent.ACTION_VIEW.equals(action)) {
                // The lock-mode check is skipped only when getLockMode() returns 3; every other
                // value asks the browser handler to check it.
                boolean needCheckLockMode = AppConfigManager.getInstance().getLockMode() != 3;
                ActivityUtils.handleBrowserOpenEvent(actionIntent, needCheckLockMode, this);
                actionIntent = null;
            } else if ("com.view.asim.jct.ak_share_action".equals(action)) {
                String shareParam = ActivityUtils.parseOuterActionData(actionIntent);
                JSONObject json = null;
                // A string that fails to parse leaves json null, so no query is made; actionIntent
                // is not cleared in this branch.
                try {
                    json = JSON.parseObject(shareParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    String appId = json.getString("ak_share_app_id");
                    // The app-info lookup runs on the io scheduler and ThirdAppInfoObserver
                    // receives it on the main thread.
                    MessageManager.getInstance().queryThirdAppInfo(appId).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).subscribe(new ThirdAppInfoObserver(MainActivity.this));
                }
            } else {
                IntentManager.getSingleton().checkAVPushIntent();
            }
        } else {
            Logger.w(TAG, "main intent is null");
        }
    }

    public void handleLicenseChangedForSessionFragment(LicenseChangedEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment == null)
            return;
        sessionFragment.handleLicenseChanged(event);
    }

    public void handleWorkspaceChangedEvent(WorkspaceChangedEvent event) {
        WorkspaceFragment workspaceFragment = getWorkspaceFragment();
        if (workspaceFragment == null)
            return;
        workspaceFragment.handleWorkspaceChangedEvent(event);
    }

    /**
     * Zero height collapses the fake bar so the JCTFragment page uses the space under the status
     * bar.
     */
    public void hideFakeBar() {
        ensureFakeStatusBar();
        ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
        lp.height = 0;
        fakeStatusBar.setLayoutParams(lp);
    }

    /**
     * Binds the tab, title and button views and their listeners, then builds the pager last. The
     * order matters: initViewPager sets visibility on the tab layouts found here, and its
     * switchTab(0) reaches doChange, which uses the title and button views bound above.
     */
    public void initLoginSuccessView() {
        homePageLayout = findViewById(IdRes.rlHomePage);
        messageTabLayout = findViewById(IdRes.tab_message_layout);
        fortuneTabLayout = findViewById(IdRes.tab_fortune_layout);
        mallTabLayout = findViewById(IdRes.tab_mall_layout);
        appTabLayout = findViewById(IdRes.tab_app_layout);
        contactsTabLayout = findViewById(IdRes.tab_contacts_layout);
        newsTabLayout = findViewById(IdRes.tab_news_layout);
        meTabLayout = findViewById(IdRes.tab_me_layout);
        homePageTab = (TextView) findViewById(IdRes.tvHomePage);
        messageTab = findViewById(IdRes.tab_message);
        contactsTab = (TextView) findViewById(IdRes.tab_contacts);
        newsTab = findViewById(IdRes.tab_news);
        fortuneTab = findViewById(IdRes.tab_fortune);
        mallTab = findViewById(IdRes.tab_mall);
        meTab = findViewById(IdRes.tab_me);
        topRightText = findViewById(IdRes.topRightTV);
        topRightText.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, FortuneDetailActivity.class);
            startActivity(intent);
        });
        appTab = findViewById(IdRes.tab_app);
        messagePaoPaoText = findViewById(IdRes.message_paopao_txt);
        // Scrolls to the first unread session only when the session page is the one on screen;
        // indexOf returns -1 when it is absent, which never equals a valid current item.
        messagePaoPaoText.setOnClickListener(v -> {
            SessionFragment sessionFragment = getSessionFragment();
            int currentItem = viewPager.getCurrentItem();
            TabPagerAdapter tabPagerAdapter = getTabAdapter();
            if (tabPagerAdapter == null)
                return;
            ArrayList<Fragment> list = tabPagerAdapter.getFragmentList();
            int index = list.indexOf(sessionFragment);
            if (sessionFragment != null && index == currentItem) {
                sessionFragment.scrollToFirstUnRead();
            }
        });

        // The back, home and share buttons are visible only on the home page (see doChange) and
        // each calls the HomePageFragment found by type.
        backButton = findViewById(IdRes.iv_navi_back);
        backButton.setOnClickListener(v -> {
            HomePageFragment homePageFragment = getJCTHomePageFragment();
            homePageFragment.goBack();
        });
        homeButton = findViewById(IdRes.iv_homepage_btn);
        homeButton.setOnClickListener(v -> {
            HomePageFragment homePageFragment = getJCTHomePageFragment();
            homePageFragment.reloadHomePage();
        });
        shareButton = findViewById(IdRes.iv_share_btn);
        shareButton.setOnClickListener(v -> {
            HomePageFragment homePageFragment = getJCTHomePageFragment();
            homePageFragment.shareContent();
        });
        moreButton = findViewById(IdRes.more_btn);
        moreButton.setOnClickListener(v -> {
            toggleMorePopup();
        });
        mainTitle = findViewById(IdRes.tv_main_title);
        jctMainTitle = findViewById(IdRes.tv_jct_main_title);
        // The iv_search view is hidden; global search is started from the ivTitleName view bound
        // next.
        findViewById(IdRes.iv_search).setVisibility(View.GONE);
        searchButton = findViewById(IdRes.ivTitleName);
        searchButton.setImageResource(DrawableRes.ic_search_unse);
        aKeyButton = findViewById(IdRes.aukey_online_img);
        titleBar = findViewById(IdRes.rl_title_bar);

        searchButton.setOnClickListener(v -> ActivityUtils.startSearchActivity(MainActivity.this, "global_search", false));
        // A plain tap only logs; a long press scrolls the current session, news or contact list to
        // its top.
        if (menuButton != null) {
            menuButton.setOnClickListener(v -> Logger.w(TAG, "menu is null or is jct"));
            menuButton.setOnLongClickListener(v -> {
                TabPagerAdapter tabAdapter = getTabAdapter();
                if (tabAdapter == null)
                    return true;
                // currentTabIndex is -1 before the first switchTab, and a removed page can leave
                // it past the end; both cases are ignored here.
                if (currentTabIndex < 0 || currentTabIndex >= tabAdapter.getCount())
                    return true;
                Fragment item = tabAdapter.getItem(currentTabIndex);
                if (item instanceof SessionFragment)
                    ((SessionFragment) item).scrollToHead();
                else if (item instanceof NewsFragment)
                    ((NewsFragment) item).scrollToHead();
                else if (item instanceof ContactFragment)
                    ((ContactFragment) item).scrollToHead();
                return true;
            });
        }
        // A long press on the title toggles secure mode only when plain mode is supported; the
        // secure-mode button toggles it regardless.
        if (AppConfigManager.getInstance().isSupportPlainMode()) {
            mainTitle.setOnLongClickListener(v -> {
                getIBaseActivity().openOrCloseSecMode(secModeCallback);
                return true;
            });
        }
        aKeyButton.setOnClickListener(view -> {
            getIBaseActivity().openOrCloseSecMode(secModeCallback);
        });

        initViewPager();
    }


    /**
     * Does nothing when plain mode is not supported. Otherwise a result of 3 runs
     * handleIntentAction again, so a share held back for secure mode proceeds, and any other
     * result shows the network-failure toast.
     */
    ResultCallback secModeCallback = result -> {
        if (AppConfigManager.getInstance().isSupportPlainMode()) {
            if (result == 3) {
                handleIntentAction();
            } else
                getIBaseActivity().showToast(getString(StringRes.security_switch_fail_for_net_err));
        }
    };

    /**
     * Acts only on RESULT_OK and only when a user can be found, either a clone of currentUser or
     * of the stored user. Request 40 carries a passcode to verify for opening secure mode; request
     * 52 is the result of the ModifyAsimIdActivity started by akeyIdClickListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            User user = null;
            if (currentUser != null)
                user = currentUser.clone();
            else if (UserManager.getInstance().getUserMe() != null)
                user = UserManager.getInstance().getUserMe().clone();
            if (user == null)
                return;
            switch (requestCode) {
                case 40:
                    String code = data.getStringExtra("passcode");
                    // Result 3 runs the held intent and shows the running toast, 2 shows the
                    // network-failure toast and 1 the passcode-setup failure; any other value
                    // shows nothing.
                    AKeyManager.getInstance().verifySecurityCode(getIBaseActivity(),
                            "akey.passcode.secmode", code, Akeychat.SecurityOperate.OpenSafeMode, result -> {
                                if (result == 3) {
                                    handleIntentAction();
                                    getIBaseActivity().showToast(getString(StringRes.sec_mode_running));
                                } else if (result == 2) {
                                    getIBaseActivity().showToast(getString(StringRes.security_switch_fail_for_net_err));
                                } else if (result == 1) {
                                    getIBaseActivity().showToast(getString(StringRes.setup_passcode_failed));
                                }
                            });
                    break;
                case 52:
                    refreshAsimIdText();
                    // When the extras ask for it, the share flow starts with the new id taken from
                    // "modify_asim_id".
                    if (data != null && data.getExtras().getBoolean("share_asim_id")) {
                        new ShareHelper(this, appContext).startShare(true, data.getExtras().getString("modify_asim_id"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each tab maps to a fragment type, and the loop counts the pages before the first match to
     * get its pager index. Example with [HomePage, Session, Contact, JCT]: the contacts tab stops
     * the loop at Contact with index 2, so switchTab(2). A tab matches on its layout or its label,
     * except the workspace tab, which matches only its layout.
     */
    @Override
    public void onClick(View v) {
        TabPagerAdapter adapter = getTabAdapter();
        if (adapter == null) {
            Logger.w(TAG, "adapter is null do not response for click");
            return;
        }
        ArrayList<Fragment> fragmentList = adapter.getFragmentList();
        if (v == messageTabLayout || v.getId() == IdRes.tab_message) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof SessionFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == contactsTabLayout || v.getId() == IdRes.tab_contacts) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof ContactFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == newsTabLayout || v.getId() == IdRes.tab_news) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof NewsFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == appTabLayout) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof WorkspaceFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == fortuneTabLayout || v.getId() == IdRes.tab_fortune) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof FortuneFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == mallTabLayout || v.getId() == IdRes.tab_mall) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof PointsMallFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == meTabLayout || v.getId() == IdRes.tab_me) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof JCTFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        } else if (v == homePageLayout || v.getId() == IdRes.tvHomePage) {
            int index = 0;
            for (Fragment f : fragmentList) {
                if (f instanceof HomePageFragment) {
                    break;
                }
                index++;
            }
            switchTab(index);
        }
    }

    /**
     * appContext and startIntent are set before super.onCreate. The status bar is sized right
     * after setContentView, because the fake bar view exists only from then on.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = this;
        startIntent = getIntent();
        super.onCreate(savedInstanceState);
        if (RomUtils.isMeizuFlymeOS())//魅族设置全屏展示 界面布局填充到状态栏
            getIBaseActivity().translucentStatusBar();
        setContentView(LayoutRes.activity_main);
        adjustStatusBarHeight();

        // handleIntentAction runs before the login check so an intent received while logged out is
        // still forwarded to the launcher.
        actionIntent = (Intent) startIntent.getParcelableExtra("enter_main_activity_purpose_key");
        Logger.i(TAG, "check start intent:" + startIntent + ",purpose:" + actionIntent);
        if (actionIntent == null)
            actionIntent = startIntent;
        handleIntentAction();
        if (finished) {
            Logger.i(TAG, "we will finish main activity so return");
            return;
        }
        // Logged out: fragments restored from saved state are removed so they do not show without
        // the pager, and no logged-in setup runs.
        if (!AKApplication.isAppHadLogin()) {
            removeOldFragments();
            Logger.w(TAG, "is not login do not here");
            return;
        }
        ActivityUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.appInitTime, "from application init and main activity create start");
        startTime = System.currentTimeMillis();


        registerScreenReceiver();
        initView();
        // Registered after initView so sticky events, delivered at registration, find the views
        // and the login presenter already built.
        EventBus.getDefault().registerSticky(this);
        IntentManager.getSingleton().handleChatIntent();

        AKeyManager.getInstance().startNowLock(this);
        UpgradeManager.getSingleton().startCheckUpgradeTask(false, null);
        getIBaseActivity().getRxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (!aBoolean) {
                        ActivityUtils.handleStorageDenied(getIBaseActivity());
                    }
                });
        if (!getIBaseActivity().isAllowSendNotification()) {
            getIBaseActivity().showNotificationLimitHint("");
        }
        // A zero-delay timer on the io scheduler only moves the push-agent setup off the main
        // thread; it runs when the configured push type is "huawei".
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(aLong -> {
            if ("huawei".equals(AKApplication.getPushType())) {
                HMSAgent.init(MainActivity.this);
                HMSAgent.connect(this, null);

                HMSAgent.Push.getToken(rtn -> {
                    Logger.i(TAG, "get token end:" + rtn);
                });
            }
        });

        checkBatteryOptimization();

        AppConfigManager.getInstance().isAllowFindSatelliteDevice();
        // initViewPager already switched to page 0; this applies the "start_index_extra" from
        // startFragment, or 0 again when absent.
        if (startIntent != null) {
            switchTab(startIntent.getIntExtra("start_index_extra", 0));
        }
    }


    /**
     * Dismisses the popup and update dialogs and closes the presenter, so none outlives the
     * activity window, then unregisters the receiver and the EventBus subscription made in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (morePopup != null)
            morePopup.dismiss();
        unregisterScreenReceiver();
        if (loginPresenter != null)
            loginPresenter.destroy();
        if (appUpdateDialog != null)
            appUpdateDialog.dismissAll();
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean isLoginSuccessViewVisible() {
        return true;
    }

    public void onEventMainThread(SupportFlag flag) {

    }

    /**
     * greenrobot EventBus runs onEventAsync on a background thread, so the blocking profile update
     * can run here. event.user holds the profile from before the edit; if the server returns no
     * response it is restored as the current user and a failure result is posted. Success or
     * failure is handled by the UserUpdateResultEvent handler on the main thread.
     */
    public void onEventAsync(UserInfoUpdateEvent event) {
        User oldUser = event.user;
        User newUser = UserManager.getInstance().getUserMe();
        if (oldUser == null || newUser == null) {
            Logger.w(TAG, "a user is null,old:" + oldUser + ",new :" + newUser);
            return;
        }
        Akeychat.UserPublicSetResponse response = UserManager.getInstance().updateUserPublicInfo(newUser, event.request, null);
        if (response == null) {
            UserManager.getInstance().setUserMe(oldUser);
            EventBusHelper.sendEvent(new UserUpdateResultEvent(false, event.request, null));
        } else {
            EventBusHelper.sendEvent(new UserUpdateResultEvent(true, event.request, response));
        }
        try {
            EventBusHelper.sendEvent(new UpdateInfoEvent("update.info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(SupportStatusEvent event) {
        boolean support = event.getSupport();
        updateDlpIcon(support);
    }

    /**
     * Back with the menu closed: consumed without action while a call is active; otherwise the
     * task moves to the background without finishing the activity or animating, and when
     * auto-close is on and secure mode is running, secure mode is stopped. Back with the menu open
     * closes it through toggle.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (slidingMenu == null || !slidingMenu.isMenuShowing())) {// 监控只有在Menu关闭的情况下，返回键才会去监控
            Logger.i("TAG", "key code back");
            if (CallManager.getInstance().getmCurrentCallUser() != null) {
                Logger.w(TAG, "there is a user is callling.");
                return true;
            }
            moveTaskToBack(true);
            overridePendingTransition(0, 0);
            if (AppConfigManager.getInstance().isSecurityAutoClose() && AKeyManager.isSecurity()) {
                new StopSecModeTask(MainActivity.this.appContext, success -> {
                    if (success) {
                        getIBaseActivity().showToast(StringRes.sec_mode_stop);
                    }
                }, false).exec();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null) {
            slidingMenu.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Skips all work when logged out or finishing. initSlidingMenu builds the menu only once but
     * refreshes the profile on every call. Theme and status bar are repainted each resume, because
     * secure mode may have changed while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AKApplication.isAppHadLogin()) {
            Logger.w(TAG, "is not login");
            return;
        }
        if (finished) {
            Logger.i(TAG, "we will finish main activity so return");
            return;
        }
        if (firstResume) {
            if (mHandler != null) {
                mHandler.postDelayed(this::initSlidingMenu, 500);
            }
            firstResume = false;
        } else {
            initSlidingMenu();
        }
        adjustStatusBarHeight();
        refreshSecurityUi();

        if (loginPresenter != null)
            loginPresenter.checkLoginStatusAndHintIfNecessary();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Refused while another request is running, while logged out or mid-login, or before
     * initSlidingMenu has created the device list and adapter. The blocking query runs on the io
     * scheduler; a null result emits nothing but still completes, so the observer sees completion
     * without data.
     */
    public void queryOnlineDesktopSessions() {
        if (loading) {
            Logger.w(TAG, "is loading.");
            return;
        }
        if (!AKApplication.isAppHadLogin() || XmppSessionManager.getInstance().isDoLogin()) {
            Logger.w(TAG, "app is not login or smack is login do not  query");
            return;
        }
        if (onlineDeviceList == null) {
            Logger.w(TAG, "fuck null set failed");
            return;
        }
        if (onlineDeviceAdapter == null) {
            Logger.w(TAG, "adapter is null");
            return;
        }
        loading = true;
        if (desktopSessionsObserver != null)
            desktopSessionsObserver.dispose();
        desktopSessionsObserver = new OnlineSessionsObserver(this);

        Observable.<DesktopSessions>create(emitter -> {
            DesktopSessions sessions = SessionManager.getInstance().queryOnlineDesktopSessions();
            if (sessions != null) {
                emitter.onNext(sessions);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(desktopSessionsObserver);
    }

    /**
     * Needs the sliding menu built. It takes the in-memory user, falling back to the locally
     * stored one for the configured username, and posts NoUserEvent when neither exists. It then
     * fills the id, nick name, gender icon and background, enterprise name, avatar and DLP icon.
     */
    public void refreshMyInfoView() {
        if (slidingMenu == null) {
            Logger.w(TAG, "menu is null,give up refresh my info view");
            return;
        }
        View tv = menuView.findViewById(IdRes.tv_broadcast_message);
        View vipSatellite = findViewById(IdRes.tvVipSatellite);
        vipSatellite.setVisibility(AppConfigManager.getInstance().isAllowFindSatelliteDevice() ? View.VISIBLE : View.GONE);
        currentUser = UserManager.getInstance().getUserMe();
        if (currentUser == null) {
            Logger.w(TAG, "getUserMe is null so need not update my info.");
            currentUser = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (currentUser == null) {
                Logger.w(TAG, " dbUser is null so need not update my info.");
                EventBusHelper.sendEvent(new NoUserEvent());
                return;
            }
        }
        Logger.i(TAG, "check my binding id:" + currentUser.getBindingID());
        refreshAsimIdText();
        // A null nick name hides the nick-name view; its color shows whether editing basic info is
        // forbidden.
        if (currentUser.getNickName() == null) {
            nickNameText.setVisibility(View.GONE);
        } else {
            String nick = currentUser.getNickName();
            if (nickNameText != null)
                nickNameText.setText(nick);
            else {
                Logger.w(TAG, "my nick name txt is null ,so pls check your code");
            }
            nickNameText.setTextColor(getResources().getColor(
                    AppConfigManager.getInstance().isForbiddenModifyBasicInfo() ? ColorRes.slidingview_myinfo_text_unmodifiable : ColorRes.white));
        }
        // A null gender leaves icon and background unchanged; "Female" picks the female icon and
        // background, and any other value picks the male ones.
        if (currentUser.getGender() != null) {
            int resID = DrawableRes.ic_male_white;
            if (Akeychat.Sex.Female.toString().equals(currentUser.getGender())) {
                resID = DrawableRes.ic_female_white;
                View view = findViewById(IdRes.rl_bg);
                view.setBackgroundResource(
                        DrawableRes.bg_menu_female);
            } else {
                View view = findViewById(IdRes.rl_bg);
                view.setBackgroundResource(
                        DrawableRes.bg_menu_male);
            }
            sexIcon.setImageResource(resID);
        }
        final EnterpriseInfo enterprise = OrganizationManager.getInstance().getCurrentEnterpriseInfo();
        // The enterprise row is filled only when a name exists, and tapping it opens a QR page for
        // the server address.
        if (enterprise != null && !StringUtils.isEmptyString(enterprise.enterpriseName)) {
            enterpriseNameText.setText(enterprise.enterpriseName);
            enterpriseNameText.setOnClickListener((View v) -> ActivityUtils.startQRCodeActivity(this, "server", enterprise.serverAddress, null));
        }
        AvatarManager.getInstance().displayUserAvatar(currentUser, avatarImage);
        updateDlpIcon(isDlpSupported());
    }


    /**
     * Counts above 99 are capped: 150 shows "99+", 7 shows "7". A count of 0 or less hides the
     * badge and clears the launcher badge; a positive count refreshes it.
     */
    public void setMessagePaoPao(int unreadsCount) {
        if (messagePaoPaoText == null) {
            // The exception is built only to print a stack trace showing the caller; it is not
            // thrown.
            new Exception("check-your-code-pls").printStackTrace();
            return;
        }
        if (unreadsCount > 0) {
            Logger.d(TAG, "total unread message " + unreadsCount);
            messagePaoPaoText.setVisibility(View.VISIBLE);
            String paoPaoText = null;
            if (unreadsCount > 99)
                paoPaoText = "99+";
            else
                paoPaoText = unreadsCount + StringUtils.getEmptyStr();
            messagePaoPaoText.setText(paoPaoText);
            BadgeManager.getSingleton().updateBadge(this, null);
        } else {
            messagePaoPaoText.setVisibility(View.GONE);
            BadgeManager.getSingleton().clearBadge(this);
        }
    }

    /**
     * Both the positive button and any dismissal start the same LogoutTask, so there is no path
     * that closes the dialog and stays logged in. All other activities except this one are
     * finished, so this dialog is what remains on screen.
     */
    @Override
    public void showLoginResultDialog(String message, int status) {
        if (loginResultDialog == null) {
            loginResultDialog = new MessageDialog(this);
            loginResultDialog.setCanceledOnTouchOutside(false);
            loginResultDialog.setOnDismissListener(dialog -> {
                LogoutTask task = new LogoutTask(MainActivity.this, 8, false, true, true);
                task.start();
            });
            loginResultDialog.setPositiveButton(getString(StringRes.ensure), v -> {
                LogoutTask task = new LogoutTask(MainActivity.this, 8, false, true, true);
                task.start();
            });
        }
        loginResultDialog.setTitle(AKApplication.getAppName());
        loginResultDialog.setMessage(message);
        loginResultDialog.show();
        AKApplication.finishOtherActivityExceptMain();
    }

    @Override
    public void showToast(String text) {
        getIBaseActivity().showToast(text);
    }

    /**
     * The positive button opens the about page to check the app version and the negative one logs
     * out, but only if this method created the shared dialog; if showLoginResultDialog created it
     * first, its buttons stay.
     */
    @Override
    public void showUpgradeHintDialog(String message) {
        if (loginResultDialog == null) {
            loginResultDialog = new MessageDialog(this);
            loginResultDialog.setCanceledOnTouchOutside(false);
            loginResultDialog.setOnDismissListener(dialog -> {
                LogoutTask task = new LogoutTask(MainActivity.this, 8, false, true, true);
                task.start();
            });
            loginResultDialog.setPositiveButton(getString(StringRes.ensure), v -> {
                Intent intent = new Intent(MainActivity.this, AboutAPPActivity.class);
                intent.putExtra("purpose", "check_app_ver");
                startActivity(intent);
            });
            loginResultDialog.setNegativeButton(getString(StringRes.exit), v -> {
                LogoutTask task = new LogoutTask(MainActivity.this, 8, false, true, true);
                task.start();
            });
        }
        loginResultDialog.setTitle(AKApplication.getAppName());
        loginResultDialog.setMessage(message);
        loginResultDialog.show();
    }

    public void updateBackNavigationButton(boolean isVisible) {
    }

    /**
     * Picks the secure or plain search icon; used for the session and contact pages.
     */
    private void updateSearchButton() {
        searchButton.setVisibility(View.VISIBLE);
        int resId = AKeyManager.isSecurity() ? DrawableRes.ic_search : DrawableRes.ic_search_unse;
        Drawable drawable = getResources().getDrawable(resId);
        searchButton.setImageDrawable(drawable);
    }

    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    private boolean isDlpSupported() {
        return AppConfigManager.getInstance().isSupportDLP();
    }

    /**
     * Each fragment gets its own remove transaction, committed asynchronously. It runs before the
     * pager is built, and when logged out, so fragments restored by the framework do not sit
     * alongside newly created ones.
     */
    private void removeOldFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                Logger.w(TAG, "we will remove old fragment:" + f);
                getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
            Logger.i(TAG, "this for check whether fragment count is 0");
        } else {
            Logger.w(TAG, "there is nothing old fragment");
        }
    }

    /**
     * An empty or null id shows the "not set" text; tapping it then opens the id editor through
     * akeyIdClickListener.
     */
    private void refreshAsimIdText() {
        if (currentUser != null) {
            akeyId = currentUser.getAkeyId();
            if (TextUtils.isEmpty(akeyId)) {
                asimIdText.setText(getString(StringRes.asimid_not_set));
            } else {
                if (akeyId.length() > 0)
                    asimIdText.setText(akeyId);
            }
        }
    }

    private void hideCaMenuItem() {
        caMenuItem.setVisibility(View.GONE);
    }

    /**
     * The fake bar color follows secure mode; its height is then set by page type, zero for
     * JCTFragment, as in doChange.
     */
    private void updateStatusBarColor() {
        ensureFakeStatusBar();
        if (AKeyManager.isSecurity()) {
            fakeStatusBar.setBackgroundColor(getResources().getColor(ColorRes.sec_title_unpress));
        } else {
            fakeStatusBar.setBackgroundColor(getResources().getColor(ColorRes.unsec_title_unpress));
        }
        TabPagerAdapter adapter = getTabAdapter();
        Fragment currentFragment = adapter == null ? null : adapter.getItem(currentTabIndex);
        if (currentFragment instanceof JCTFragment)
            hideFakeBar();
        else
            displayFakeBar();
    }

    //更新WorkspaceName
    private void updateWorkspaceName() {
        String workspaceName = AppConfigManager.getInstance().getWorkspaceName(this);
        appTab.setText(workspaceName);
    }

    /**
     * Ignored-type events return before any dialog is created. For all other types the dialog is
     * created if needed and given the new check bean, but only the auto-check type closes the
     * progress dialog and opens it.
     */
    public void onEventMainThread(AppEvent event) {
        Logger.i(TAG, "receive new app event:");
        String type = event.type;
        if (AppEvent.IGNORED_TYPE.equals(type)) {
            Logger.w(TAG, "do not handle this event in here");
            return;
        }
        if (appUpdateDialog == null) {
            appUpdateDialog = new AppUpdateDialog(getIBaseActivity());
        }
        appUpdateDialog.setmCheckBean(event.checkBean);
        if (!AppEvent.AUTO_CHECK_TYPE.equals(event.type)) {
            Logger.w(TAG, "only handle auto check event");
            return;
        }
        getIBaseActivity().dismissPGDialog();
        appUpdateDialog.init(false);
    }

    /**
     * Builds the page list in a fixed order: [Session, Contact], News appended if supported,
     * Workspace inserted at 1, HomePage inserted at 0, then JCTFragment appended. With both
     * options on the result is [HomePage, Session, Workspace, Contact, News, JCT]; with both off
     * it is [HomePage, Session, Contact, JCT].
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViewPager() {
        removeOldFragments();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        UserManager.getInstance().getUserMe();
        fragments.add(new SessionFragment());
        fragments.add(new ContactFragment());

        if (AppConfigManager.getInstance().isSupportNews()) {
            fragments.add(new NewsFragment());
            newsTabLayout.setVisibility(View.VISIBLE);
        }
        if (AppConfigManager.getInstance().isWorkspaceOpen()) {
            fragments.add(1, new WorkspaceFragment());
            updateWorkspaceName();
            ViewGroup viewGroup = findViewById(IdRes.main_navigator_bottom_bar);

            appTabLayout.setVisibility(View.VISIBLE);
        } else {
            appTabLayout.setVisibility(View.GONE);
        }
        fragments.add(0, new HomePageFragment());
        homePageLayout.setVisibility(View.VISIBLE);
        meTabLayout.setVisibility(View.VISIBLE);
        updateSearchIconByMode();
        fragments.add(new JCTFragment());

        viewPager = (NonSwipeableViewPager) findViewById(IdRes.fragment_container);
        // The off-screen limit of 10 is more than the six pages built here, so no page is torn
        // down when off screen; swiping is disabled, so pages change only through switchTab.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setSwipe(false);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPagerChangeListener(this));
        // A list of at least four pages is always built above, so the pager starts on index 0, the
        // home page.
        if (adapter.getCount() > 0) {
            switchTab(0);
        }
    }

    /**
     * Builds the menu only on the first call, with sliding disabled and every row's listener
     * wired, then queries online desktop sessions. refreshMyInfoView runs on every call.
     */
    @SuppressLint("CheckResult")
    private void initSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setMode(0);
            slidingMenu.setTouchModeAbove(1);
            slidingMenu.setShadowWidthRes(DimenRes.shadow_width);
            slidingMenu.setBehindOffsetRes(DimenRes.slidingmenu_offset);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.attachToActivity(this, 1, true);
            LayoutInflater minflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            menuView = minflater.inflate(LayoutRes.slide_menu, null);
            View start_settings_layout = menuView.findViewById(IdRes.start_settings_layout);
            start_settings_layout.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setClass(appContext, SettingsActivity.class);
                startActivity(intent);
                // The menu is closed 200 ms after the settings screen is started.
                slidingMenu.postDelayed(() -> slidingMenu.toggle(), 200);
            });
            slidingMenu.setMenu(menuView);
            slidingMenu.setSlidingEnabled(false);
            LinearLayout my_enterprise_layout = menuView.findViewById(IdRes.my_enterprise_layout);
            enterpriseNameText = menuView.findViewById(IdRes.my_enterprise_name_txt);
            TextView buyEnterprise = menuView.findViewById(IdRes.tv_buy_enterprise);
            my_enterprise_layout.setVisibility(View.VISIBLE);
            ImageView modify = menuView.findViewById(IdRes.iv_modify);
            modify.setOnClickListener((View v) -> {
                Intent intent = new Intent();
                intent.setClass(appContext, ProfileActivity.class);
                startActivity(intent);
            });
            headLayout = menuView.findViewById(IdRes.ll_head);
            headLayout.setOnClickListener(v -> {
                startActivity(new Intent(appContext, ProfileActivity.class));
            });
            deviceLayout = menuView.findViewById(IdRes.user_device_layout);
            deviceLayout.setOnClickListener(v -> {
                startActivity(new Intent(appContext, ManageOnlineSessionsActivity.class));
            });
            avatarImage = (ImageView) menuView.findViewById(IdRes.user_avatar_img);
            sexIcon = (ImageView) menuView.findViewById(IdRes.sex_icon);
            ImageView qrImg = (ImageView) menuView.findViewById(IdRes.qr_code);

            nickNameText = (TextView) menuView.findViewById(IdRes.tv_my_nick);
            shareText = menuView.findViewById(IdRes.tv_share_akchat);
            View serverListView = menuView.findViewById(IdRes.serverList);
            asimIdText = menuView.findViewById(IdRes.tv_asimid);
            serverListView.setVisibility(View.VISIBLE);
            serverListView.setOnClickListener(v -> startActivity(new Intent(this, ServerListActivity.class)));
            // Looked up through slidingMenu, which holds the menu view after setMenu above.
            caMenuItem = slidingMenu.findViewById(IdRes.tv_ca);
            setPwdText = slidingMenu.findViewById(IdRes.tv_set_pwd);

            dlpIcon = slidingMenu.findViewById(IdRes.iv_user_dlp);

            LinearLayout asimIdLayout = (LinearLayout) menuView.findViewById(IdRes.user_asimid_layout);
            LinearLayout shareTextLayout = menuView.findViewById(IdRes.ll_share_akchat);
            shareTextLayout.setVisibility(View.GONE);

            View view = menuView.findViewById(IdRes.tv_broadcast_message);
            view.setOnClickListener(v -> {
                if (MimotalkHelper.isBDSMode()) {
                    Logger.w(TAG, "bd mode do not allow broadcast message");
                    return;
                }
                Intent intent = new Intent(MainActivity.this, BroadcastMessageActivity.class);
                startActivity(intent);
            });
            menuView.findViewById(IdRes.tvVipSatellite).setOnClickListener(v -> startActivity(new Intent(this, BluetoothDevicesActivity.class)));

            // Hidden before its click listener is attached; a GONE view receives no clicks until
            // something makes it visible.
            hideCaMenuItem();

            caMenuItem.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, CertManageActivity.class)));


            onlineDeviceList = (ListView) this.findViewById(IdRes.lv_online_device);
            onlineDeviceAdapter = new OnlineDeviceAdapter(appContext, onlineSessions);
            onlineDeviceList.setAdapter(onlineDeviceAdapter);
            // A long press, throttled to one per 500 ms, asks to delete that row's session; a
            // plain tap, throttled to one per two seconds, opens the online-session manager. Both
            // subscriptions end with the activity through bindAutoDispose.
            RxAdapterView.itemLongClicks(onlineDeviceList).throttleFirst(500, TimeUnit.MILLISECONDS).as(this.bindAutoDispose()).subscribe(integer -> {
                confirmDeleteSession(integer);
            });
            RxAdapterView.itemClicks(onlineDeviceList).throttleFirst(2, TimeUnit.SECONDS).as(bindAutoDispose()).subscribe(integer -> {
                startActivity(new Intent(appContext, ManageOnlineSessionsActivity.class));
            });
            shareTextLayout.setOnClickListener(v -> new ShareHelper(MainActivity.this, appContext).startShare(true, ""));
            asimIdText.setLongClickable(false);
            asimIdText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            asimIdText.setOnClickListener(akeyIdClickListener);
            // Opens the user QR page only when the current user has an id set.
            qrImg.setOnClickListener(v -> {
                if (currentUser != null && currentUser.getAkeyId() != null)
                    ActivityUtils.startQRCodeActivity(MainActivity.this, "userinfo", currentUser.getName(), currentUser.getAkeyId());
            });

            queryOnlineDesktopSessions();
        }
        refreshMyInfoView();
    }

    /**
     * Opens the id editor for result code 52 only when the user exists and has no id yet; an id
     * that is already set cannot be edited from here.
     */
    View.OnClickListener akeyIdClickListener = view -> {
        String id = null;
        User user = UserManager.getInstance().getUserMe();
        if (user != null) {
            id = user.getAkeyId();
        } else {
            Logger.e(TAG, "click my AK id but me is null");
        }
        if (user != null && (id == null || id.length() <= 0)) {
            Intent intent = new Intent(MainActivity.this.appContext, ModifyAsimIdActivity.class);
            intent.putExtra("user_jid", UserManager.getInstance().getUserMe().getJID());
            startActivityForResult(intent, 52);
        }
    };

    private void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns until initLoginSuccessView has bound mainTitle. The secure-mode button is hidden
     * when the key status is "detached" or no working key exists. Otherwise its background follows
     * secure mode. Title, search, more, back, home, share and top-right views then get the secure
     * or plain selectors and colors, and the status bar color is updated last.
     */
    protected void refreshSecurityUi() {
        if (mainTitle == null) {
            Logger.w(TAG, "view is empty--search");
            return;
        }
        final boolean isSecurity = AKeyManager.isSecurity();
        // 安全图标显示控制
        if ("detached".equals(AKeyManager.getInstance().getAKeyStatus())) {
            aKeyButton.setVisibility(View.GONE);
        } else {
            if (AKeyManager.getInstance().getWorkingAKey() == null) {
                Logger.w(TAG, "working key is null");
                aKeyButton.setVisibility(View.GONE);
            } else {
                if (isSecurity) {
                    aKeyButton.setBackgroundResource(DrawableRes.main_akey_security);
                } else {
                    aKeyButton.setBackgroundResource(DrawableRes.main_akey);
                }
            }
            AKeyManager.showSecModeSwitch(aKeyButton);
        }
        if (isSecurity) {
            moreButton.setBackgroundResource(DrawableRes.sec_title_selector);
            if (menuButton != null)
                menuButton.setBackgroundResource(DrawableRes.sec_title_selector);
            mainTitle.setBackgroundResource(DrawableRes.sec_title_unpress);
            mainTitle.setTextColor(ContextCompat.getColor(this, ColorRes.sec_title_txt_color));

            jctMainTitle.setBackgroundResource(DrawableRes.sec_title_unpress);
            jctMainTitle.setTextColor(ContextCompat.getColor(this, ColorRes.sec_title_txt_color));
            searchButton.setBackgroundResource(DrawableRes.sec_title_selector);
            topRightText.setTextColor(ContextCompat.getColor(this, ColorRes.sec_title_txt_color));
            topRightText.setBackgroundResource(DrawableRes.sec_title_selector);
            moreButton.setBackgroundResource(DrawableRes.sec_title_selector);
            topRightText.setBackgroundResource(DrawableRes.sec_title_selector);
            topRightText.setTextColor(ContextCompat.getColor(this, ColorRes.sec_title_txt_color));
            mainTitle.setBackgroundResource(
                    DrawableRes.sec_title_unpress);
            jctMainTitle.setBackgroundResource(DrawableRes.sec_title_unpress);
            // Index 0 is the home page in the order initViewPager builds, where the search button
            // shows the title background instead of an icon.
            if (currentTabIndex == 0)
                updateSearchIconByMode();
            else
                searchButton.setImageResource(DrawableRes.ic_search);
            moreButton.setImageResource(DrawableRes.ic_main_plus);
            backButton.setBackgroundResource(DrawableRes.sec_title_selector);
            homeButton.setBackgroundResource(DrawableRes.sec_title_selector);
            shareButton.setBackgroundResource(DrawableRes.sec_title_selector);
        } else {
            if (menuButton != null) {
                menuButton.setBackgroundResource(DrawableRes.unsec_title_selector);
                menuButton.setImageResource(DrawableRes.ic_menu_unse);
            } else
                ((ImageView) findViewById(IdRes.ivTitleName)).setBackgroundResource(DrawableRes.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableRes.unsec_title_selector);

            mainTitle.setTextColor(ContextCompat.getColor(this, ColorRes.unsec_title_txt_color));
            jctMainTitle.setTextColor(ContextCompat.getColor(this, ColorRes.unsec_title_txt_color));
            topRightText.setBackgroundResource(DrawableRes.unsec_title_selector);
            topRightText.setTextColor(ContextCompat.getColor(this, ColorRes.unsec_title_txt_color));

            mainTitle.setBackgroundResource(DrawableRes.unsec_title_unpress);
            jctMainTitle.setBackgroundResource(DrawableRes.unsec_title_unpress);
            searchButton.setBackgroundResource(DrawableRes.unsec_title_selector);
            searchButton.setImageResource(DrawableRes.ic_search_unse);
            moreButton.setImageResource(DrawableRes.ic_main_plus_unse);
            backButton.setBackgroundResource(DrawableRes.unsec_title_selector);
            homeButton.setBackgroundResource(DrawableRes.unsec_title_selector);
            shareButton.setBackgroundResource(DrawableRes.unsec_title_selector);
            if (currentTabIndex == 0)
                updateSearchIconByMode();
        }
        updateStatusBarColor();
    }

    /**
     * The need flag is read before the current version code is saved through
     * setmPreVer4SettingDialog. The dialog is shown only on API 23+ when the app is not exempt
     * from battery optimization, and its button opens the system-settings screen.
     */
    private void checkBatteryOptimization() {
        boolean isIgoring = ActivityUtils.isIgnoringBatteryOptimizations();
        boolean needShowSettingDialog = AKApplication.isNeedShowSettingDialog();
        AppConfigManager.getInstance().setmPreVer4SettingDialog(AKApplication.getAppVersionCode());
        if (!isIgoring && needShowSettingDialog) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getIBaseActivity().showAlertDialog(getString(StringRes.setting_dialog), v -> {
                    Intent intent = new Intent();
                    intent.setClass(appContext, SystemSettingActivity.class);
                    startActivity(intent);
                    getIBaseActivity().dismissAlertDialog();

                });
            }
        }
    }

    private PopupWindow morePopup = null;

    /**
     * Closes the popup 200 ms after an item is chosen; a null popup is skipped.
     */
    private void dismissMorePopup() {
        mHandler.postDelayed(() -> {
            if (morePopup != null) {
                morePopup.dismiss();
            }
        }, 200);
    }

    /**
     * Used for the home page and other non-search pages: the search view stays visible but shows
     * the secure or plain title background instead of a search icon.
     */
    private void updateSearchIconByMode() {
        searchButton.setVisibility(View.VISIBLE);
        Drawable drawable;
        if (AKeyManager.isSecurity()) {
            drawable = getResources().getDrawable(DrawableRes.sec_title_unpress);
        } else {
            drawable = getResources().getDrawable(DrawableRes.unsec_title_unpress);
        }
        searchButton.setImageDrawable(drawable);
    }

    private ImageView moreButton = null;
    private View morePopupView = null;

    private ImageView homeButton = null;
    private ImageView backButton = null;
    private ImageView shareButton = null;

    /**
     * Builds the popup once and reuses it; a tap while it is showing only dismisses it. It is
     * focusable and closes on outside touches, which need a non-null background drawable on older
     * platform versions. It opens at the top-end corner, 20 px in from the edge, at the pager's
     * top so it sits below the title bar.
     */
    private void toggleMorePopup() {
        if (morePopup == null) {
            initMorePopupView();
            morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.setTouchable(true);

            morePopup.setOutsideTouchable(true);
            morePopup.setBackgroundDrawable(new BitmapDrawable(this.getResources()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                morePopup.setElevation(20f);
            }
            morePopup.setOnDismissListener(() -> {
            });
        } else {
            if (morePopup.isShowing()) {
                morePopup.dismiss();
                return;
            }
        }
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.END, 20, viewPager.getTop());

        morePopup.setAnimationStyle(0);
    }

    /**
     * Inflated with the pager as parent only for layout params, not attached. Each item starts its
     * screen and then closes the popup with a delay. Scanning first asks for camera permission,
     * video call is hidden without video MCU support, and the root view closes the popup on any
     * tap.
     */
    private void initMorePopupView() {
        LayoutInflater inflater = getLayoutInflater();
        morePopupView = inflater.inflate(LayoutRes.more_popup_win_layout, viewPager, false);
        ViewCompat.setElevation(morePopupView, 20f);
        morePopupView.findViewById(IdRes.group_chat).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(appContext, UserListActivity.class);
            intent.putExtra("purpose", "create_group");
            intent.putExtra("select_a_group_from_more", true);
            startActivity(intent);
            dismissMorePopup();
        });
        morePopupView.findViewById(IdRes.scan).setOnClickListener(view ->
                getIBaseActivity().getRxPermissions().request(Manifest.permission.CAMERA).as(this.bindAutoDispose())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                Intent intent = new Intent();
                                intent.setClass(appContext, CaptureActivity.class);
                                startActivity(intent);
                                dismissMorePopup();
                            } else {
                                ActivityUtils.handleCameraDenied(getIBaseActivity());
                            }
                        }));

        morePopupView.findViewById(IdRes.add_friend).setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, AddUserActivity.class);
            appContext.startActivity(intent);
            dismissMorePopup();
        });
        View videoCall = morePopupView.findViewById(IdRes.video_call);
        if (!VoIpManager.getInstance().isSupportVideoMcu()) {
            videoCall.setVisibility(View.GONE);
        }
        videoCall.setOnClickListener(view -> {
            ActivityUtils.prepareAVCall(MainActivity.this, null, true, false);
            dismissMorePopup();
        });


        morePopupView.findViewById(IdRes.akey_team).setOnClickListener(view -> {
            Intent intent = new Intent(appContext, WebViewActivity.class);
            intent.putExtra("purpose", "0a9605c6e4f5d5b4");
            MainActivity.this.startActivity(intent);
            dismissMorePopup();
        });
        LinearLayout buyEnterprise = (LinearLayout) morePopupView.findViewById(IdRes.ll_buy_enterprise);
        morePopupView.findViewById(IdRes.view_line_fourth);
        setupPurchaseLink(buyEnterprise);
        morePopupView.findViewById(IdRes.root_view).setOnClickListener(view -> {
            dismissMorePopup();
        });
    }

    /**
     * The session id is read when the user confirms, by row position, so it reflects the list at
     * that moment; the delete then runs through deleteDesktopSessions.
     */
    private void confirmDeleteSession(final Integer integer) {
        final MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTip(getString(StringRes.whether_delete_desktop_session));
        dialog.setPositiveButton(appContext.getString(StringRes.confirm), v -> {
            String sessionId = onlineSessions.get(integer).getSessionid();
            deleteDesktopSessions(sessionId);
            dialog.dismiss();
        });
        dialog.setNegativeButton(appContext.getString(StringRes.cancel), v -> {
            dialog.dismiss();
        });
        dialog.setCanceledOnTouchOutside(true).show();
    }

    private AppUpdateDialog appUpdateDialog;

    public void onEventMainThread(DownloadProgressEvent event) {
        if (appUpdateDialog != null) {
            appUpdateDialog.handleDownloadProgressEvent(event);
        }
    }

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate, so it is the activity context, not the application
     * context.
     */
    Context appContext;

    public void onEventMainThread(SlidingEnableEvent event) {
        if (event.enabled) {
            slidingMenu.setSlidingEnabled(false);
        } else {
            slidingMenu.setSlidingEnabled(true);
        }
    }

    /**
     * dlpIcon exists only after the sliding menu is built; before that the call does nothing.
     */
    private void updateDlpIcon(boolean support) {
        if (dlpIcon != null)
            DlpHelper.setUserDLPIcon(dlpIcon, support);
    }


    /**
     * Failure posts a toast event: updateType 1 gets the avatar-failure text, any other type the
     * profile-failure text. Success copies the server version code onto the current user, records
     * the avatar thumbnail/full pair, saves the user, stores the version under "my_public_info"
     * for sync, and redraws the menu profile.
     */
    public void onEventMainThread(UserUpdateResultEvent event) {
        if (event == null) {
            return;
        }
        int updateType = event.updateType;
        if (!event.success) {
            if (updateType == 1) {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(getString(StringRes.update_avatar_fail)));
            } else {
                EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(getString(StringRes.update_user_me_fail)));
            }
            return;
        }
        User user = UserManager.getInstance().getUserMe();
        if (user == null) {
            Logger.w(TAG, "user is null cancel");
            return;
        }
        user.setVersionCode(event.response.getVersioncode());
        AvatarManager.getInstance().addIntoMap(user.getHeadImgThumb(), user.getHeadImg());
        UserManager.getInstance().setUserMe(user);
        SyncManager.getSingleton().updateSyncInfo("my_public_info", user.getVersionCode());
        refreshMyInfoView();
    }

    public void onEventMainThread(AKeyStatusEvent event) {
        refreshSecurityUi();
    }


    public void onEventMainThread(MyInfoChangedEvent event) {
        refreshMyInfoView();
    }


    /**
     * loginPresenter is created in initView, which runs before EventBus registration in onCreate,
     * so it exists when this is delivered.
     */
    public void onEventMainThread(LoginResultEvent event) {
        loginPresenter.handleLoginResult(event);
    }


    /**
     * Logs a warning for a null bean or an event of another type; no other action is taken.
     */
    public void onEventMainThread(OrgBeanEvent event) {
        if (event.bean == null) {
            Logger.w(TAG, "illegal org bean");
            return;
        }
        if (event.type != OrgBeanEvent.MY_TYPE) {
            Logger.w(TAG, "not my event");
        }
    }


    /**
     * Marks only the given label selected; a null or unknown label leaves all eight deselected.
     */
    private void selectTab(TextView textView) {
        TextView[] textViews = new TextView[]{homePageTab, messageTab, fortuneTab, mallTab, contactsTab, newsTab, appTab, meTab};

        ArrayList<TextView> list = new ArrayList<TextView>(Arrays.asList(textViews));
        for (TextView tv : list) {
            if (tv == textView)
                textView.setSelected(true);
            else
                tv.setSelected(false);
        }
    }


    public void onEventMainThread(RefreshDesktopSessionsEvent desktopSessionsEvent) {
        queryOnlineDesktopSessions();
    }


    /**
     * Opening the workspace renames its tab and, if the page is missing, inserts it at position 1,
     * right after the home page. A current index of 1 or more then moves up by one. Example:
     * [HomePage, Session, Contact, JCT] on index 3 becomes [HomePage, Workspace, Session, Contact,
     * JCT], and switchTab(4) stays on JCT.
     */
    public void onEventMainThread(WorkspaceChangedEvent event) {
        boolean isWorkspaceOpen = AppConfigManager.getInstance().isWorkspaceOpen();
        TabPagerAdapter adapter = getTabAdapter();
        if (adapter == null) {
            Logger.w(TAG, "adapter is null in work event");
            return;
        }
        ArrayList<Fragment> fragmentList = adapter.getFragmentList();
        if (fragmentList == null)
            return;
        if (isWorkspaceOpen) {//如果用户使用了工作面板,那么切换切换页面
            updateWorkspaceName();
            boolean findWorkSpace = false;
            for (Fragment f : fragmentList) {
                if (f instanceof WorkspaceFragment) {
                    findWorkSpace = true;
                }
            }
            if (!findWorkSpace) {
                int previousIndex = currentTabIndex;
                fragmentList.add(1, new WorkspaceFragment());
                adapter.notifyDataSetChanged();
                if (previousIndex >= 1) {
                    switchTab(previousIndex + 1);
                }
                ViewGroup viewGroup = findViewById(IdRes.main_navigator_bottom_bar);

                appTabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // If no workspace page is found, wsFragment stays null and wsIndex is -1; both the
            // removal and the index shift below are then skipped.
            WorkspaceFragment wsFragment = null;
            for (Fragment f : fragmentList) {
                if (f instanceof WorkspaceFragment) {
                    wsFragment = (WorkspaceFragment) f;
                }
            }
            int previousIndex = currentTabIndex;
            int wsIndex = fragmentList.indexOf(wsFragment);
            if (wsFragment != null) {
                fragmentList.remove(wsFragment);
                adapter.notifyDataSetChanged();
            }
            appTabLayout.setVisibility(View.GONE);
            // Pages after the removed one moved down by one, so an index of 1 or more at or after
            // the removed page is lowered by one. Example: on index 3 before removal, switchTab(2)
            // afterwards.
            if (wsFragment != null && previousIndex >= 1 && previousIndex >= wsIndex) {
                switchTab(previousIndex - 1);
            }
        }
        // Forwarded to the workspace page only if it is still in the list; after a removal
        // getWorkspaceFragment returns null and nothing is forwarded.
        handleWorkspaceChangedEvent(event);
    }

    /**
     * A null intent is only logged.
     */
    private void handleOutsideIntent(Intent intent) {
        if (intent != null) {
            Logger.i(TAG, "handle other intent:" + intent);
            ActivityUtils.handleOutsideIntent(intent, this);
        } else {
            Logger.i(TAG, "outside action is null");
        }
    }

    /**
     * The string names what triggered the refresh and is passed to the session page unchanged;
     * without a session page it is only logged.
     */
    private void prepareSessionData(String event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.prepareSessionData(event);
        } else
            Logger.w(TAG, "sf is null:" + event);
    }

    /**
     * The pager is moved first, then doChange receives the old index, and currentTabIndex is
     * updated last, so the index always names the page shown after the call.
     */
    final void switchTab(int index) {
        viewPager.setCurrentItem(index);
        doChange(currentTabIndex, index);
        currentTabIndex = index;
    }

    /**
     * -1 until the first switchTab; readers either range-check it or pass it to getItem.
     */
    private int currentTabIndex = -1;

    public void onEventMainThread(UserProfileChangedEvent event) {
        refreshMyInfoView();
    }

    public void onEventMainThread(MenuCaRefreshEvent event) {
        if (caMenuItem == null) {
            Logger.w(TAG, "Slide Menu CA Item mMenuCA is null");
            return;
        }
        hideCaMenuItem();
    }

    /**
     * A license change may switch the workspace and news features on or off, so both handlers run
     * with fresh events to add or remove those pages before the session and contact pages refresh.
     */
    public void onEventMainThread(LicenseChangedEvent event) {
        onEventMainThread(new WorkspaceChangedEvent());
        onEventMainThread(new SupportNewsChangedEvent());
        handleLicenseChangedForSessionFragment(event);
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.refreshHead();
        }
    }

    /**
     * Turning news off removes its page and, if the current index now lies past the end, switches
     * to the last page. Example: [HomePage, Session, Contact, News, JCT] on index 4 becomes four
     * pages, so switchTab(3) stays on JCT. Turning it on appends a NewsFragment after all other
     * pages and re-applies the current index of 1 or more so the title bar matches the page.
     */
    public void onEventMainThread(SupportNewsChangedEvent event) {
        final boolean isSupportNews = AppConfigManager.getInstance().isSupportNews();
        TabPagerAdapter tabAdapter = getTabAdapter();
        if (tabAdapter == null) {
            Logger.w(TAG, "adapter is null in support news event");
            return;
        }
        ArrayList<Fragment> fragmentList = tabAdapter.getFragmentList();
        if (fragmentList == null)
            return;
        if (!isSupportNews) {
            NewsFragment homePageFragment = null;
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof NewsFragment) {
                    homePageFragment = (NewsFragment) fragment;
                    break;
                }
            }
            int previousIndex = currentTabIndex;
            if (homePageFragment != null) {
                fragmentList.remove(homePageFragment);
                tabAdapter.notifyDataSetChanged();
            }
            newsTabLayout.setVisibility(View.GONE);
            if (previousIndex >= fragmentList.size()) {
                switchTab(fragmentList.size() - 1);
            }
        } else {
            boolean findHomePage = false;
            for (Fragment f : fragmentList) {
                if (f instanceof NewsFragment) {
                    findHomePage = true;
                }
            }
            if (!findHomePage) {
                int previousIndex = currentTabIndex;
                fragmentList.add(new NewsFragment());
                tabAdapter.notifyDataSetChanged();
                if (previousIndex >= 1) {
                    switchTab(previousIndex);
                }
                newsTabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The session page is refreshed with a label carrying the destroyed session's id.
     */
    public void onEventMainThread(SingleSessionDestroyEvent event) {
        prepareSessionData("single-session-remote-destroy-" + event.sessionId);
    }

    /**
     * The event's session data is passed on as the refresh label.
     */
    public void onEventMainThread(SingleSessionEvent event) {
        prepareSessionData(event.sessionData);
    }

    public void onEventMainThread(SessionSyncFinishEvent event) {
        prepareSessionData("session-sync-finish");
    }


    public void onEventMainThread(BulkRemoteDestroyEvent event) {
        prepareSessionData("bulk remote DestroyEvent finish");
    }

    public void onEventMainThread(RefreshNoticeEvent event) {
        prepareSessionData("refresh-notice");
    }


    public void onEventMainThread(SessionChangedEvent event) {
        prepareSessionData("session-changed:" + event.getWith());
    }

    public void onEventMainThread(BurnAfterReadEvent burnAfterReadEvent) {
        prepareSessionData("burn after all read");
    }

    public void onEventMainThread(GlobalRefreshEvent event) {
        prepareSessionData("global-refresh-event,with:" + event.with + ",type" + event.type);
    }


    /**
     * Forwarded only while a session page exists; otherwise the event is dropped.
     */
    public void onEventMainThread(SetAllMessageEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSetAllMessageEvent(event);
        }
    }

    public void onEventMainThread(ChatMessageEvent event) {
        prepareSessionData("receive-msg");
    }


    public void onEventMainThread(PrepareEvent event) {
        prepareSessionData("prepare");
    }

    public void onEventMainThread(GroupRemoteDestroyEvent event) {
        prepareSessionData("group-remote-destroy-" + event.groupId + "-" + event.destroyType);
    }


    /**
     * The session page is told about network changes; without one the event is dropped.
     */
    public void onEventMainThread(NetChangeEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleNetChangeEvent(event);
        }
    }


    /**
     * Both satellite handlers pass only a fixed connect or disconnect label, not the event itself.
     */
    public void onEventMainThread(SatelliteConnectEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSatelliteDeviceConnectStateEvent("satellite-connect");
        }
    }

    public void onEventMainThread(SatelliteDisconnectEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSatelliteDeviceConnectStateEvent("satellite-disconnect");
        }
    }

    /**
     * Both the session and contact pages are told that a composed group avatar is ready, each only
     * if present.
     */
    public void onEventMainThread(ComposedGroupAvatarEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleGroupAvatarComposeCompleteEvent(event);

        }
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleComposedGroupAvatarEvent(event);
        }
    }

    public void onEventMainThread(SessionDeleteEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleSessionDeleteEvent(event);
        }
    }

    public void onEventMainThread(ChannelEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleChannelEvent(event);
        }
    }

    public void onEventMainThread(BotEvent event) {
        SessionFragment sessionFragment = getSessionFragment();
        if (sessionFragment != null) {
            sessionFragment.handleBotEvent(event);
        }
    }

    /**
     * The contact handlers below each forward their event to the contact page found by type and
     * drop it when that page is absent.
     */
    public void onEventMainThread(GroupInfoChangedEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleGroupInfoChanged(event);
        }
    }

    public void onEventMainThread(GroupRefreshEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleGroupRefreshEvent(event);
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleUserInfoChangedEvent(event);
        }
    }

    public void onEventMainThread(AddUserEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleAddUserEvent(event);
        }
    }

    public void onEventMainThread(UserDeleteEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleUserDeleteEvent(event);
        }
    }

    public void onEventMainThread(FriendSyncFinishEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.handleFriendSyncFinishEvent(event);
        }
    }

    public void onEventMainThread(ContactRefreshEvent event) {
        ContactFragment contactFragment = getContactFragment();
        if (contactFragment != null) {
            contactFragment.refreshContact(event);
        }
    }

    /**
     * Security and workflow changes go to the workspace page, if one exists.
     */
    public void onEventMainThread(SecurityChangedEvent event) {
        WorkspaceFragment wsFragment = getWorkspaceFragment();
        if (wsFragment != null) {
            wsFragment.handleSecurityChangedEvent(event);
        }
    }

    public void onEventMainThread(WorkflowChangedEvent event) {
        WorkspaceFragment wsFragment = getWorkspaceFragment();
        if (wsFragment != null) {
            wsFragment.handleWorkflowChangedEvent(event);
        }
    }

    /**
     * Only logs the audit state; nothing else happens for either value.
     */
    public void onEventMainThread(AuditEvent auditEvent) {
        Logger.i(TAG, "check state:" + auditEvent.getHadAudit());
        if (auditEvent.getHadAudit()) {
        }
    }

}
