package app.presenter.impl;

import ak.contract.LoginPresenter;
import ak.im.R;
import ak.im.ui.activity.MainActivity;
import ak.im.utils.Logger;
import im.smack.LoginResultEvent;

import androidx.lifecycle.Lifecycle;

/**
 * Login state of the main screen: a lost login (the account logged in elsewhere, or the server no
 * longer accepting it) is told to the user in a dialog that ends in logout. A loss reported while
 * the screen is in the background is told when it comes back.
 */
public class LoginPresenterImpl implements LoginPresenter {
    private static final String TAG = "LoginPresenterImpl";

    private MainActivity view;
    /**
     * The last lost login not yet shown to the user.
     */
    private LoginResultEvent pendingResult;

    public LoginPresenterImpl(MainActivity view) {
        this.view = view;
    }

    @Override
    public void checkLoginStatusAndHintIfNecessary() {
        if (view == null || pendingResult == null) {
            return;
        }
        LoginResultEvent result = pendingResult;
        pendingResult = null;
        view.showLoginResultDialog(hintOf(result), result.resultCode);
    }

    @Override
    public void handleLoginResult(LoginResultEvent event) {
        if (view == null || event == null) {
            return;
        }
        Logger.i(TAG, "login result:" + event.resultCode + "," + event.description);
        switch (event.resultCode) {
            case LoginResultEvent.SUCCESS:
                pendingResult = null;
                view.dismissLoginResultDialog();
                break;
            case LoginResultEvent.CONFLICT:
            case LoginResultEvent.AUTH_FAILED:
                if (view.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    pendingResult = null;
                    view.showLoginResultDialog(hintOf(event), event.resultCode);
                } else {
                    pendingResult = event;
                }
                break;
            default:
                // a broken connection is retried by the connection itself
                break;
        }
    }

    private String hintOf(LoginResultEvent event) {
        if (event.resultCode == LoginResultEvent.CONFLICT) {
            return view.getString(R.string.login_conflict_hint);
        }
        return view.getString(R.string.login_auth_failed_hint);
    }

    @Override
    public void destroy() {
        view = null;
        pendingResult = null;
    }
}
