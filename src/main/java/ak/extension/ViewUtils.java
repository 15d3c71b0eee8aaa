package ak.extension;

import android.view.View;

/**
 * Showing and hiding views; a null view is left alone.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
