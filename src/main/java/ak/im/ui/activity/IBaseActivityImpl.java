/*
 * Backs the IBaseActivity of one activity: the progress, alert and full-window dialogs and the
 * last toast are kept in fields, so each new one replaces the one before, and all dialogs are
 * closed when an application-wide lifecycle callback sees this same activity destroyed. The
 * constructor registers both that callback and the event-bus handlers, and release undoes both.
 * Permission answers and the results for notification settings and ABKey confirmation only arrive
 * when the host hands them to the two public forwarding methods. The title-bar helpers build a bar
 * above the content on first use, and refreshSecurityTheme colours it and, when permitted, the
 * status bar.
 */
package ak.im.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import ak.common.ColorRes;
import ak.common.IdRes2;
import ak.common.StringRes;
import ak.common.callback.ResultCallback;
import ak.common.task.StopSecModeTask;
import ak.application.AKApplication;
import ak.group.event.SecurityChangedEvent;
import ak.group.event.ToastEvent;
import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.settings.PasscodeActivity;
import ak.im.utils.EventBusHelper;
import ak.view.AKeyPGDialog;
import ak.view.MessageDialog;
import app.im.module.User;

/**
 * The IBaseActivity of one activity. Its dialogs are closed, and it stops listening for events,
 * when the activity is destroyed.
 */
public class IBaseActivityImpl implements IBaseActivity {
    // The host's onActivityResult verifies the passcode typed for the security mode.
    public static final int REQUEST_SEC_MODE_PASSCODE = 40;
    /**
     * These two codes are handled inside onActivityResult here, while REQUEST_SEC_MODE_PASSCODE is
     * left to the host.
     */
    private static final int REQUEST_NOTIFICATION_SETTINGS = 41;
    private static final int REQUEST_SEC_MODE_ABKEY = 42;

    /**
     * Lifecycle callbacks and the top-activity check compare against this instance, so events
     * about other activities are ignored.
     */
    private final Activity activity;
    /**
     * Run on every SecurityChangedEvent; listeners are only added, never removed, so they live as
     * long as this object.
     */
    private final List<Runnable> securityListeners = new ArrayList<>();
    /**
     * pgDialog is built once and reused across shows, while alertDialog and fullWindowDialog are
     * rebuilt on each show and set to null on dismiss.
     */
    private AKeyPGDialog pgDialog;
    private MessageDialog alertDialog;
    private Dialog fullWindowDialog;
    /**
     * Created lazily by getRxPermissions; until then permission answers handed to
     * onRequestPermissionsResult are dropped.
     */
    private RxPermissions rxPermissions;
    /**
     * The last toast, kept so that a new one cancels it instead of queuing behind it.
     */
    private Toast toast;
    // told once the ABKey's button confirmed switching the security mode on
    private ResultCallback abKeyCallback;
    /**
     * True by default, so refreshSecurityTheme recolours the status bar unless a screen turns that
     * off through allowRefreshSystemStatusBar.
     */
    private boolean refreshStatusBar = true;
    // system UI flags asked for by requestFullScreenAndLayoutStable, 0 when none
    private int systemUiFlags;
    /**
     * titleBar and rightOtherIV stay null when the layout brings its own back text;
     * refreshSecurityTheme and hideRightOtherIV test for that.
     */
    private LinearLayout titleBar;
    private TextView backText;
    private ImageView rightOtherIV;

    /**
     * Registered on the Application, so it hears about every activity; only the started and
     * destroyed events of this object's own activity are acted on.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
            if (a == activity) {
                // Applies the flags stored by requestFullScreenAndLayoutStable once a decor view
                // exists; with no flags stored this does nothing.
                applySystemUiFlags();
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                // Tears down when the owning activity is destroyed, so no dialog outlives its
                // window.
                release();
            }
        }
    };

    public IBaseActivityImpl(Activity activity) {
        this.activity = activity;
        // Both registrations are undone in release; building a second instance for the same
        // activity would register everything twice.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        EventBusHelper.register(this);
    }

    private void release() {
        // Dialogs are closed first, then both registrations are dropped, so neither the
        // application nor the event bus keeps a reference to the destroyed activity.
        dismissPGDialog();
        dismissAlertDialog();
        dismissFullWindowDialog();
        EventBusHelper.unregister(this);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed();
    }

    @Override
    public String getString(int resId) {
        return activity.getString(resId);
    }

    @Override
    public void showToast(String text) {
        if (toast != null) {
            // Cancelling the previous toast lets quick repeated calls show only the newest text.
            toast.cancel();
        }
        toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showPGDialog(String hint) {
        showPGDialog(null, hint);
    }

    @Override
    public void showPGDialog(int resId) {
        showPGDialog(null, activity.getString(resId));
    }

    @Override
    public void showPGDialog(String title, String hint) {
        // A finishing activity shows no new dialog; the call is simply dropped.
        if (activity.isFinishing()) {
            return;
        }
        if (pgDialog == null) {
            pgDialog = new AKeyPGDialog(activity);
        }
        // For example, title "A" and hint "B" give the text "A\nB"; a null title gives just "B".
        pgDialog.setHintText(title == null ? hint : title + "\n" + hint);
        // Calling again while the dialog is showing only changes its text.
        if (!pgDialog.isShowing()) {
            pgDialog.show();
        }
    }

    @Override
    public void dismissPGDialog() {
        // The dialog object is kept after dismissal so the next show reuses it.
        if (pgDialog != null && pgDialog.isShowing()) {
            pgDialog.dismiss();
        }
    }

    @Override
    public void showAlertDialog(String message, View.OnClickListener positive) {
        showAlert(message, positive, true, null);
    }

    @Override
    public void showAlertDialog(String message, View.OnClickListener positive, View.OnClickListener negative) {
        showAlert(message, positive, true, negative);
    }

    @Override
    public void showHintDialog(String message, View.OnClickListener positive) {
        showAlert(message, positive, false, null);
    }

    /**
     * withCancel false gives a single OK button; with it true, negative may be null and the cancel
     * button is still added.
     */
    private void showAlert(String message, View.OnClickListener positive, boolean withCancel,
                           View.OnClickListener negative) {
        if (activity.isFinishing()) {
            return;
        }
        // Only one alert exists at a time: any earlier one is dismissed and dropped before the new
        // one is built.
        dismissAlertDialog();
        alertDialog = new MessageDialog(activity);
        alertDialog.setTip(message);
        alertDialog.setPositiveButton(activity.getString(StringRes.ensure), positive);
        if (withCancel) {
            alertDialog.setNegativeButton(activity.getString(StringRes.cancel), negative);
        }
        // The dialog can then only be closed through its buttons or dismissAlertDialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void showFullWindowDialog(View content) {
        dismissFullWindowDialog();
        // A view can have only one parent, so detaching it lets the same view be shown again after
        // an earlier dialog or layout held it.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        fullWindowDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        fullWindowDialog.setContentView(content);
        Window window = fullWindowDialog.getWindow();
        // The window is null-checked before its size is set to fill the screen.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        fullWindowDialog.show();
    }

    @Override
    public void dismissFullWindowDialog() {
        if (fullWindowDialog != null) {
            fullWindowDialog.dismiss();
            fullWindowDialog = null;
        }
    }

    @Override
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used so the keyboard can still be
        // hidden.
        View holder = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(holder.getWindowToken(), 0);
    }

    @Override
    public void registerSoftKeyboardListener(OnSoftKeyboardChangeListener listener) {
        // Each call adds another global layout listener that stays attached for the life of the
        // view tree.
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so the first callback fires only once a keyboard actually appears.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int rootHeight = decor.getRootView().getHeight();
                // Example: root height 2000 and visible bottom 1100 give 900, more than 2000 / 4 =
                // 500, so the keyboard counts as shown; a visible bottom of 1900 gives 100, which
                // counts as hidden.
                int keyboardHeight = rootHeight - visible.bottom;
                // a keyboard takes more than a quarter of the screen; less is a system bar
                boolean nowShown = keyboardHeight > rootHeight / 4;
                // Only changes between shown and hidden are reported, not every layout pass.
                if (nowShown == shown) {
                    return;
                }
                shown = nowShown;
                if (shown) {
                    listener.keyboardShown(keyboardHeight);
                } else {
                    // On hiding, the height passed is the gap left after the keyboard closed (100
                    // in the example), not the keyboard's former height.
                    listener.keyboardHidden(keyboardHeight);
                }
            }
        });
    }

    @Override
    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(activity);
        }
        return rxPermissions;
    }

    /**
     * The host activity hands its permission answers on here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (rxPermissions != null) {
            rxPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean isAllowSendNotification() {
        // Reflects the app-wide notification switch for this package.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    @Override
    public void showNotificationLimitHint(String hint) {
        // A null or empty hint falls back to the built-in message.
        String message = hint == null || hint.isEmpty() ? "通知已关闭，新消息将不会提醒，是否去开启？" : hint;
        showAlertDialog(message, v -> {
            Intent intent;
            // From Android O on, the app's own notification settings page is opened; older
            // versions open the app details page, found through a package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
            }
            // Coming back from settings reaches onActivityResult with this code, which checks the
            // setting again.
            activity.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
        });
    }

    /**
     * The host activity hands its results on here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not consulted; whether notifications are now enabled is read
        // directly.
        if (requestCode == REQUEST_NOTIFICATION_SETTINGS && !isAllowSendNotification()) {
            showToast("通知仍未开启");
        }
        // Only RESULT_OK switches the mode on; the stored callback then gets 3 or 2 according to
        // isSecurity afterwards.
        if (requestCode == REQUEST_SEC_MODE_ABKEY && resultCode == Activity.RESULT_OK) {
            AKeyManager.getInstance().setSecMode(activity, "running_switch_on");
            if (abKeyCallback != null) {
                abKeyCallback.onResult(AKeyManager.isSecurity() ? 3 : 2);
            }
        }
    }

    @Override
    public void openOrCloseSecMode(ResultCallback callback) {
        // When the mode is on it is stopped; the callback is told only if stopping fails, with 2,
        // and hears nothing from this method on success.
        if (AKeyManager.isSecurity()) {
            new StopSecModeTask(activity, success -> {
                if (!success && callback != null) {
                    callback.onResult(2);
                }
            }, false).exec();
            return;
        }
        User me = UserManager.getInstance().getUserMe();
        // On the passcode path the callback is not stored, so it hears nothing back from this
        // class.
        if (me != null && me.getPasscodeSwitch()) {
            // the passcode comes back to the host's onActivityResult
            activity.startActivityForResult(new Intent(activity, PasscodeActivity.class), REQUEST_SEC_MODE_PASSCODE);
            return;
        }
        // When this returns true the confirmation is still pending: its answer comes to
        // onActivityResult under REQUEST_SEC_MODE_ABKEY and the callback waits in abKeyCallback.
        if (AKeyManager.getInstance().confirmByABKey(activity, REQUEST_SEC_MODE_ABKEY)) {
            abKeyCallback = callback;
            return;
        }
        // With neither passcode nor ABKey confirmation, the mode is switched on at once and the
        // callback told right away.
        AKeyManager.getInstance().setSecMode(activity, "running_switch_on");
        if (callback != null) {
            callback.onResult(AKeyManager.isSecurity() ? 3 : 2);
        }
    }

    @Override
    public void registerSecurityChangedListener(Runnable listener) {
        securityListeners.add(listener);
    }

    /**
     * Toasts asked for over the event bus are shown once, by the activity in front.
     */
    public void onEventMainThread(ToastEvent event) {
        // Every live instance receives the event, and only the top activity shows it, so the toast
        // appears once.
        if (activity == AKApplication.getTopActivity()) {
            showToast(event.text);
        }
    }

    public void onEventMainThread(SecurityChangedEvent event) {
        // Iterating over a copy lets a listener register another listener while the list is being
        // run.
        for (Runnable listener : new ArrayList<>(securityListeners)) {
            listener.run();
        }
    }

    @Override
    public boolean makeLightStatusBarInSecMode() {
        // A luminance above 0.5 means a light title colour, which needs dark status-bar icons.
        return ColorUtils.calculateLuminance(ContextCompat.getColor(activity, ColorRes.sec_title_unpress)) > 0.5;
    }

    @Override
    public void translucentStatusBar() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void requestFullScreenAndLayoutStable(boolean lightStatusBar) {
        // These flags replace any stored earlier; the light-status-bar flag is added only on
        // Android M and later, where the flag exists.
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Before onCreate there is no decor yet; onActivityStarted applies the flags then.
        applySystemUiFlags();
    }

    private void applySystemUiFlags() {
        // peekDecorView returns null instead of creating the decor, so calling this before the
        // content is set has no side effect.
        View decor = activity.getWindow().peekDecorView();
        if (systemUiFlags != 0 && decor != null) {
            decor.setSystemUiVisibility(systemUiFlags);
        }
    }

    @Override
    public void allowRefreshSystemStatusBar(boolean allow) {
        refreshStatusBar = allow;
    }

    @Override
    public void setBackText(int resId) {
        ensureTitleBar();
        backText.setText(resId);
    }

    @Override
    public void hideRightOtherIV() {
        ensureTitleBar();
        // Null when the layout has its own back text, and then nothing is hidden.
        if (rightOtherIV != null) {
            rightOtherIV.setVisibility(View.GONE);
        }
    }

    /**
     * A layout without its own back text (tv_title_back) gets the base title bar above it: the
     * back text, which closes the screen, and the right-hand icon.
     */
    private void ensureTitleBar() {
        // A non-null backText means the lookup or the build has already been done.
        if (backText != null) {
            return;
        }
        // A layout's own back text is used as it is: no bar is built, there is no right icon, and
        // the title is not coloured here.
        View own = activity.findViewById(IdRes2.tv_title_back);
        if (own instanceof TextView) {
            backText = (TextView) own;
            return;
        }
        // 48 dp in pixels, e.g. 96 px at density 2; the back text then gets 96 / 4 = 24 px padding
        // on each side.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                activity.getResources().getDisplayMetrics());
        titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // takes the status bar's height as padding when the content lays out under it
        titleBar.setFitsSystemWindows(true);

        backText = new TextView(activity);
        backText.setId(IdRes2.tv_title_back);
        backText.setGravity(Gravity.CENTER_VERTICAL);
        backText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        backText.setPadding(size / 4, 0, size / 4, 0);
        backText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
        backText.setText(R.string.back);
        backText.setOnClickListener(v -> activity.finish());
        // Width 0 with weight 1 lets the back text take all the width the square icon leaves over.
        titleBar.addView(backText, new LinearLayout.LayoutParams(0, size, 1f));

        rightOtherIV = new ImageView(activity);
        rightOtherIV.setScaleType(ImageView.ScaleType.CENTER);
        rightOtherIV.setImageResource(R.drawable.ic_more);
        titleBar.addView(rightOtherIV, new LinearLayout.LayoutParams(size, size));

        // The content's existing children are moved into a vertical page below the bar, each given
        // height 0 and weight 1, so together they share the space under it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Always taking index 0 until the container is empty keeps the children in their original
        // order.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            page.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Colours the new bar at once instead of waiting for the next mode change.
        refreshSecurityTheme(true);
    }

    /**
     * Colours the base title bar and, when allowed, the status bar after the security mode.
     */
    public void refreshSecurityTheme(boolean refreshTitle) {
        boolean security = AKeyManager.isSecurity();
        // Title and text colours are picked from the current security state.
        int titleColor = ContextCompat.getColor(activity, security ? ColorRes.sec_title_unpress : ColorRes.unsec_title_unpress);
        int textColor = ContextCompat.getColor(activity, security ? ColorRes.sec_title_txt_color : ColorRes.unsec_title_txt_color);
        // The title is left alone when refreshTitle is false or no base bar was built.
        if (refreshTitle && titleBar != null) {
            titleBar.setBackgroundColor(titleColor);
            backText.setTextColor(textColor);
        }
        View decor = activity.getWindow().peekDecorView();
        // The status bar is recoloured only when permitted, when no full-screen flags were
        // requested (those keep it transparent), and once a decor view exists.
        if (refreshStatusBar && systemUiFlags == 0 && decor != null) {
            activity.getWindow().setStatusBarColor(titleColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flags = decor.getSystemUiVisibility();
                // A light title colour gets dark icons; otherwise the light flag is cleared, and
                // the other flags already on the decor are kept.
                if (ColorUtils.calculateLuminance(titleColor) > 0.5) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        }
    }
}
