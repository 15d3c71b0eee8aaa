/*
 * Keeps the launcher icon's unread badge in step with the app's unread total through a single enum
 * instance. updateBadge reads the total unread count from AKSessionManager on an IO thread and
 * sends 0 instead unless AKApplication.isActivityRunning is true. It then hands the value to a
 * BadgeUpdateObserver on the main thread. clearBadge pushes 0 straight through applyBadgeCount,
 * which picks how the count is shown based on the device manufacturer.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public enum BadgeManager {
    Singleton;

    private String tag = BadgeManager.class.getSimpleName();


    public static BadgeManager getSingleton() {
        return Singleton;
    }


    public static final String MANUFACTURER_OF_HARDWARE_XIAOMI = "Xiaomi";

    public static final String MANUFACTURER_OF_HARDWARE_OPPO = "OPPO";

    public static final String MANUFACTURER_OF_HARDWARE_VIVO = "vivo";

    public static final String MANUFACTURER_OF_HARDWARE_HUAWEI = "huawei";

    public static final String MANUFACTURER_OF_HARDWARE_LENOVO = "lenovo";

    public static final String MANUFACTURER_OF_HARDWARE_SANXING = "samsung";

    public static final String MANUFACTURER_OF_HARDWARE_SONY = "Sony Ericsson";

    public void clearBadge(Context con) {
        applyBadgeCount(con, 0,null);
    }

    public void updateBadge(Context con, Notification notification) {
        Observable.create(emitter -> {
            int count = AKSessionManager.getInstance().getTotalUnread();
            emitter.onNext(AKApplication.isActivityRunning ? count : 0);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BadgeUpdateObserver(this,con,notification));
    }

    /**
     * When Build.MANUFACTURER matches MANUFACTURER_OF_HARDWARE_XIAOMI ignoring case, the count
     * rides on a notification. Below JELLY_BEAN nothing happens. Otherwise the notification with
     * id 2 is always cancelled, and only when a notification is given is the count attached and
     * the notification reposted under id 2, so clearBadge, passing null, just cancels it. Every
     * other device uses ShortcutBadger.applyCount and ignores the notification.
     */
    final void applyBadgeCount(Context context, int count,Notification notification) {
        if (MANUFACTURER_OF_HARDWARE_XIAOMI.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
                NotificationManager localNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                localNotificationManager.cancel(2);
                if (notification != null) {
                    me.leolin.shortcutbadger.ShortcutBadger.applyNotification(context,notification,count);
                    localNotificationManager.notify(2, notification);
                }
            }
        } else {
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count);
        }
    }

}
