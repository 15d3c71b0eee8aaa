package ak.im.modules.dlp;

import ak.im.R;

import android.view.View;
import android.widget.ImageView;

/**
 * The data-loss-prevention mark next to my name: shown only while the server protects my data.
 */
public final class DlpHelper {

    private DlpHelper() {
    }

    public static void setUserDLPIcon(ImageView icon, boolean support) {
        if (support) {
            icon.setImageResource(R.drawable.ic_dlp);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }
}
