/*
 * Small replacement of PullRefreshLayout (com.baoyz.widget, not served). It holds one content
 * view; pulling that view down from its top past a threshold shows a spinning indicator and calls
 * the refresh listener, and setRefreshing(false) puts the content back. The style picks the size
 * of the indicator.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullRefreshLayout extends ViewGroup {
    public static final int STYLE_MATERIAL = 0;
    public static final int STYLE_SMARTISAN = 4;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final int refreshDistance;
    private ProgressBar indicator;
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;
    private int offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        setRefreshStyle(STYLE_MATERIAL);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The library draws its own indicator for each style, while this stub only chooses a platform
     * ProgressBar: STYLE_SMARTISAN gives the small one and any other value gives the normal one.
     */
    public void setRefreshStyle(int style) {
        if (indicator != null) {
            removeView(indicator);
        }
        int attr = style == STYLE_SMARTISAN ? android.R.attr.progressBarStyleSmall : android.R.attr.progressBarStyle;
        indicator = new ProgressBar(getContext(), null, attr);
        indicator.setIndeterminate(true);
        indicator.setVisibility(offset > 0 ? VISIBLE : GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        moveTo(refreshing ? refreshDistance : 0);
    }

    private View target() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != indicator) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    /**
     * The offset is set at once and the view is laid out again, unlike the library, which animates
     * the content into place.
     */
    private void moveTo(int newOffset) {
        offset = Math.max(0, newOffset);
        indicator.setVisibility(offset > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View content = target();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(refreshDistance, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = r - l - left - getPaddingRight();
        int height = b - t - top - getPaddingBottom();
        View content = target();
        if (content != null) {
            content.layout(left, top + offset, left + width, top + offset + height);
        }
        int iw = indicator.getMeasuredWidth();
        int ih = indicator.getMeasuredHeight();
        int il = left + (width - iw) / 2;
        int it = top + (Math.min(offset, refreshDistance) - ih) / 2;
        indicator.layout(il, it, il + iw, it + ih);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = target();
        if (!isEnabled() || refreshing || content == null || content.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // the content follows the finger at half its speed
                moveTo((int) ((ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= refreshDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
