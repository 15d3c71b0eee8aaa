package ak.im.utils;

import android.content.Context;
import android.content.res.Resources;

import ak.common.AppContext;

/**
 * Screen measures.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Height in pixels of the system status bar, 0 where the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Width of the screen in pixels.
     */
    public static float screenWidth() {
        return AppContext.get().getResources().getDisplayMetrics().widthPixels;
    }
}
