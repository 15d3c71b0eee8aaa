package ak.im.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ak.application.AKApplication;
import ak.common.AppContext;
import ak.common.MiscResources;

/**
 * Time helpers: the server-corrected clock and the texts that show a time.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The current time in milliseconds as the application corrects it against the server.
     */
    public static long getRightTime() {
        return ((AKApplication) AppContext.get().getApplicationContext()).getRightTime();
    }

    public static String getCurDateStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * "HH:mm" for today, the week day for the six days before, "yyyy-MM-dd" for anything older.
     *
     * @param timestamp milliseconds since the epoch, as text
     */
    public static String getDisplayTime(Context context, String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        long time;
        try {
            time = Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.setTimeInMillis(getRightTime());
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        long dayStart = startOfToday.getTimeInMillis();
        if (time >= dayStart) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(then.getTime());
        }
        if (time >= dayStart - 6L * 24 * 60 * 60 * 1000) {
            String[] weekDays = context.getResources().getStringArray(MiscResources.week_day);
            return weekDays[then.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(then.getTime());
    }
}
