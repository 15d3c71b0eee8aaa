package ak.im.sdk.manager;

import ak.im.utils.Logger;
import ak.rx.BaseObserver;

/**
 * Runs the all-info check when the timer fires, at most once per period: the time of the last
 * check is kept in the database.
 */
class SyncCheckObserver extends BaseObserver<Long> {
    private final SyncManager syncManager;
    private final long period;

    SyncCheckObserver(SyncManager syncManager, long period) {
        this.syncManager = syncManager;
        this.period = period;
    }

    @Override
    public void onNext(Long tick) {
        long now = System.currentTimeMillis();
        if (now - syncManager.getLastDataCheckTime() < period) {
            Logger.i("SyncCheckObserver", "checked within the period, skip");
            return;
        }
        int result = syncManager.checkAllInfo();
        Logger.i("SyncCheckObserver", "all info check result:" + result);
        if (result >= 0) {
            syncManager.updateCheckTimeIntoDatabase(now);
        }
    }
}
