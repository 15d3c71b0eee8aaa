/*
 * Small replacement of AndroidAutoSize's AutoSize (me.jessyan.autosize, not served). The app never
 * adapts the screen density here, so cancelAdapt only puts the system density back on the
 * activity's and the application's display metrics, as the library does.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSize {
    private AutoSize() {
    }

    public static void cancelAdapt(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        restore(activity.getResources().getDisplayMetrics(), system);
        restore(activity.getApplication().getResources().getDisplayMetrics(), system);
    }

    private static void restore(DisplayMetrics target, DisplayMetrics system) {
        target.density = system.density;
        target.densityDpi = system.densityDpi;
        target.scaledDensity = system.scaledDensity;
    }
}
