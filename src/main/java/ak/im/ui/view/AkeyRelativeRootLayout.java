package ak.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A root layout laid over other views. With consumeTouchEvent(true) it keeps every touch that its
 * children leave, so nothing underneath reacts while it is shown.
 */
public class AkeyRelativeRootLayout extends RelativeLayout {
    private boolean consumeTouch;

    public AkeyRelativeRootLayout(Context context) {
        super(context);
    }

    public AkeyRelativeRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AkeyRelativeRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void consumeTouchEvent(boolean consume) {
        consumeTouch = consume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return consumeTouch || super.onTouchEvent(event);
    }
}
