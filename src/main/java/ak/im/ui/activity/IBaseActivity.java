package ak.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;

import ak.common.callback.ResultCallback;

/**
 * What every screen offers to the code that works for it: dialogs, toasts, the keyboard, runtime
 * permissions, notifications, the security mode and the system bars.
 */
public interface IBaseActivity {

    /**
     * Told when the soft keyboard opens or closes, with its height in pixels.
     */
    interface OnSoftKeyboardChangeListener {
        void keyboardShown(int height);

        void keyboardHidden(int height);
    }

    Activity getActivity();

    Context getContext();

    boolean isDestroyed();

    String getString(int resId);

    void showToast(String text);

    void showToast(int resId);

    void showPGDialog(String hint);

    void showPGDialog(int resId);

    void showPGDialog(String title, String hint);

    void dismissPGDialog();

    /**
     * A message with an OK button running positive and a cancel button.
     */
    void showAlertDialog(String message, View.OnClickListener positive);

    void showAlertDialog(String message, View.OnClickListener positive, View.OnClickListener negative);

    /**
     * A hint with its OK button only.
     */
    void showHintDialog(String message, View.OnClickListener positive);

    void dismissAlertDialog();

    /**
     * Shows the given view in a dialog over the whole window.
     */
    void showFullWindowDialog(View content);

    void dismissFullWindowDialog();

    void closeInput();

    void registerSoftKeyboardListener(OnSoftKeyboardChangeListener listener);

    RxPermissions getRxPermissions();

    boolean isAllowSendNotification();

    void showNotificationLimitHint(String hint);

    /**
     * Switches the security mode off when it is on, otherwise on; callback gets 3 when the mode
     * is on afterwards, 2 when the switch failed.
     */
    void openOrCloseSecMode(ResultCallback callback);

    /**
     * Runs listener on the main thread each time the security mode changes.
     */
    void registerSecurityChangedListener(Runnable listener);

    boolean makeLightStatusBarInSecMode();

    void translucentStatusBar();

    /**
     * Lets the content draw under a transparent status bar, with dark status icons when
     * lightStatusBar is set.
     */
    void requestFullScreenAndLayoutStable(boolean lightStatusBar);

    /**
     * Whether the status bar takes the title colour of the security mode.
     */
    void allowRefreshSystemStatusBar(boolean allow);

    void setBackText(int resId);

    void hideRightOtherIV();
}
