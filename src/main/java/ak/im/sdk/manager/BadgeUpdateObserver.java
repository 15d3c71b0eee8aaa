/*
 * Receives values from an Rx stream and passes each one, cast to Integer, together with the
 * context and notification fixed at construction, to BadgeManager.applyBadgeCount; only onNext is
 * overridden.
 */
package ak.im.sdk.manager;

import android.app.Notification;
import android.content.Context;

import ak.rx.BaseObserver;

/** Puts the unread count it receives on the launcher icon. */
class BadgeUpdateObserver extends BaseObserver<Object> {
    private final BadgeManager badgeManager;
    private final Context context;
    private final Notification notification;

    BadgeUpdateObserver(BadgeManager badgeManager, Context context, Notification notification) {
        this.badgeManager = badgeManager;
        this.context = context;
        this.notification = notification;
    }

    @Override
    public void onNext(Object count) {
        // The cast expects the upstream to emit Integer values; any other type throws
        // ClassCastException here.
        badgeManager.applyBadgeCount(context, (Integer) count, notification);
    }
}
