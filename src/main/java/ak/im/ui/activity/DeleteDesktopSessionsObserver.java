package ak.im.ui.activity;

import ak.im.utils.Logger;
import ak.rx.BaseObserver;

/**
 * Result of logging a desktop session out: "success" reloads the device list, anything else is
 * the reason, shown to the user.
 */
class DeleteDesktopSessionsObserver extends BaseObserver<String> {
    private final MainActivity owner;

    DeleteDesktopSessionsObserver(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(String result) {
        owner.loading = false;
        Logger.i("MainActivity", "delete desktop session result:" + result);
        if ("success".equals(result)) {
            owner.queryOnlineDesktopSessions();
        } else {
            owner.showToast(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        owner.loading = false;
    }
}
