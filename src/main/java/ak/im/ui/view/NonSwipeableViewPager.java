/*
 * Both touch hooks return false while swipe is off. The pager then neither takes touches away from
 * its pages nor drags, while the pages still get their own touches.
 */
package ak.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages change by swiping only while setSwipe(true); otherwise only
 * setCurrentItem moves it.
 */
public class NonSwipeableViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager acts as a plain ViewPager until setSwipe(false).
     */
    private boolean swipe = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe && super.onTouchEvent(ev);
    }
}
