package ak.im.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Recognises vendor builds of Android.
 */
public final class RomUtils {
    private RomUtils() {
    }

    /**
     * Meizu's Flyme names itself in the build display id, e.g. "Flyme 8.0.5.0A".
     */
    public static boolean isMeizuFlymeOS() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase(Locale.ROOT).contains("flyme");
    }
}
