package ak.im.ui.activity;

import ak.im.utils.Logger;
import ak.rx.BaseObserver;
import app.im.module.DesktopSessions;

/**
 * Puts the desktop sessions the server listed into the side menu's device list. Ends the request
 * in every case, so the next query may run.
 */
class OnlineSessionsObserver extends BaseObserver<DesktopSessions> {
    private final MainActivity owner;

    OnlineSessionsObserver(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(DesktopSessions sessions) {
        Logger.i("MainActivity", "desktop sessions:" + sessions.getTotalCount());
        owner.onlineSessions.clear();
        if (sessions.getSessions() != null) {
            owner.onlineSessions.addAll(sessions.getSessions());
        }
        if (owner.onlineDeviceAdapter != null) {
            owner.onlineDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        owner.loading = false;
    }

    @Override
    public void onComplete() {
        owner.loading = false;
    }
}
