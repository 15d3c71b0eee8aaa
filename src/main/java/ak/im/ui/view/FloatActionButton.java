package ak.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The round security-mode button that floats over the main screen: a clickable image raised
 * above the content.
 */
public class FloatActionButton extends ImageView {
    public FloatActionButton(Context context) {
        this(context, null);
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setElevation(6 * context.getResources().getDisplayMetrics().density);
    }
}
