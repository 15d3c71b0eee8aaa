package ak.application;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ak.app.ApplicationContext;
import ak.common.AppConstants;
import ak.common.AppContext;
import ak.im.BuildConfig;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.MainActivity;
import ak.im.utils.AttachmentDownloader;
import ak.im.utils.Logger;
import app.messaging.MessageReliabilityManager;

/**
 * The application object: sets up the app-wide state before the first screen, keeps the list of
 * open activities and knows whether a user is logged in in this process.
 */
public class AKApplication extends Application {
    private static final String TAG = "AKApplication";

    /** When the application object began its set-up (ms since the epoch). */
    public static long appStartTime;
    /** When the application object finished its set-up (ms since the epoch). */
    public static long appInitTime;
    /** True while at least one activity of the app is started (on screen). */
    public static boolean isActivityRunning = false;

    /** Open activities, oldest first. */
    private static final List<WeakReference<Activity>> activityList = new CopyOnWriteArrayList<>();
    private static volatile boolean appHadLogin = false;
    private static int startedActivityCount = 0;

    /** Wall time and monotonic time taken together at start; getRightTime runs on from them. */
    private long baseWallTime;
    private long baseElapsedTime;
    /** Server clock minus local clock, 0 until the server's time is known. */
    private volatile long serverTimeOffset = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appStartTime = System.currentTimeMillis();
        baseWallTime = appStartTime;
        baseElapsedTime = SystemClock.elapsedRealtime();

        // AppContext first: AppConstants and most managers read it while they load.
        AppContext.getInstance().init(this);
        ApplicationContext.init(this);
        AppConstants.pendingText = AttachmentDownloader.getAppRootPath();

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Loads the stored settings and login state before the launcher reads them.
        AppConfigManager.getInstance();
        // Its threads start here; reaching the connection also sets up Smack and the app's
        // providers (XmppSessionManager).
        MessageReliabilityManager.getInstance().initialize(TAG);

        appInitTime = System.currentTimeMillis();
        Logger.i(TAG, "app init in " + (appInitTime - appStartTime) + "ms, storage:" + AppConstants.pendingText);
    }

    /**
     * Whether a user has logged in and the local data is loaded in this process.
     */
    public static boolean isAppHadLogin() {
        return appHadLogin;
    }

    /**
     * Set by the login once the user's local data is loaded; cleared when the service stops on
     * logout or exit.
     */
    public static void setAppHadLogin(boolean hadLogin) {
        appHadLogin = hadLogin;
    }

    /**
     * The guide pages are shown once for each new app version.
     */
    public static boolean isNeedShowGuideView() {
        return AppConfigManager.getInstance().getmOldAppVersion() != getAppVersionCode();
    }

    /**
     * The settings hint dialog is shown once for each new app version.
     */
    public static boolean isNeedShowSettingDialog() {
        return AppConfigManager.getInstance().getmPreVer4SettingDialog() != getAppVersionCode();
    }

    public static int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getAppName() {
        return AppContext.get().getString(R.string.app_name);
    }

    /**
     * The country name for a calling code, from the "name*code" entries of country_code_list;
     * empty when the code is not listed.
     */
    public static String getCountryName(String code) {
        if (code == null) {
            return "";
        }
        String[] countries = AppContext.get().getResources().getStringArray(R.array.country_code_list);
        for (String entry : countries) {
            String[] parts = entry.split("\\*");
            if (parts.length == 2 && code.equals(parts[1].trim())) {
                return parts[0].trim();
            }
        }
        return "";
    }

    /**
     * The vendor push service of this device: "huawei" and "oppo" devices have their own, others
     * get messages only over the app's connection ("").
     */
    public static String getPushType() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "huawei";
        }
        if (maker.contains("oppo")) {
            return "oppo";
        }
        return "";
    }

    /**
     * The most recently opened activity still alive, or null.
     */
    public static Activity getTopActivity() {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static List<WeakReference<Activity>> getActivityList() {
        return activityList;
    }

    public static void finishOtherActivityExceptMain() {
        for (WeakReference<Activity> ref : new ArrayList<>(activityList)) {
            Activity activity = ref.get();
            if (activity != null && !(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * Ends the login and closes every open activity but keep (which may be null) before the app
     * exits or logs out.
     *
     * @param exitType why the app exits (2: Back on the launcher)
     */
    public void doPreparedWorkBeforeExit(int exitType, Activity keep) {
        Logger.i(TAG, "prepare exit, type:" + exitType);
        // Exit and logout both end the login of this process.
        appHadLogin = false;
        for (WeakReference<Activity> ref : new ArrayList<>(activityList)) {
            Activity activity = ref.get();
            if (activity != null && activity != keep) {
                activity.finish();
            }
        }
    }

    /**
     * Now in ms since the epoch, on the server's clock once its offset is known. It runs on a
     * monotonic clock from the start, so changing the device clock does not move it.
     */
    public long getRightTime() {
        return baseWallTime + (SystemClock.elapsedRealtime() - baseElapsedTime) + serverTimeOffset;
    }

    /**
     * Takes the server's current time (ms since the epoch) to correct getRightTime.
     */
    public void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - (baseWallTime + (SystemClock.elapsedRealtime() - baseElapsedTime));
    }

    private static void removeActivity(Activity activity) {
        for (WeakReference<Activity> ref : activityList) {
            Activity a = ref.get();
            if (a == null || a == activity) {
                activityList.remove(ref);
            }
        }
    }

    /**
     * Keeps the activity list and the running flag.
     */
    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityList.add(new WeakReference<>(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            isActivityRunning = true;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount = Math.max(0, startedActivityCount - 1);
            isActivityRunning = startedActivityCount > 0;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    }
}
