package ak.im.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import io.reactivex.disposables.Disposable;

/**
 * Base of the secondary screens. A swipe to the right that starts at the left edge closes the
 * screen, and the base title bar and the status bar take the colours of the security mode.
 */
public class SwipeBackActivity extends ActivitySupport {
    // a screen's long-running input subscription, ended with the screen
    protected Disposable clickDispoable;
    // set by a screen whose onCreate closed a restored instance at once
    protected boolean mAbnormalStart;
    // set by a screen that colours its own title
    protected boolean doNotRefreshTitle;

    private boolean swiping;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIBaseActivity().registerSecurityChangedListener(this::refreshSecurityTheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSecurityTheme();
    }

    private void refreshSecurityTheme() {
        baseImpl().refreshSecurityTheme(!doNotRefreshTitle);
    }

    @Override
    protected void onDestroy() {
        if (clickDispoable != null && !clickDispoable.isDisposed()) {
            clickDispoable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = ev.getX() < 24 * density;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                boolean back = swiping && dx > getWindow().getDecorView().getWidth() / 3f
                        && Math.abs(ev.getY() - downY) < dx / 2;
                swiping = false;
                if (back) {
                    // the views under the finger get a cancel, not a click
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    finish();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
