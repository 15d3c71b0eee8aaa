/*
 * Holds two full-size layers: behind holds the menu, and above holds the content, added second so
 * it draws on top. Everything follows openDistance, which moveTo clamps and turns into the
 * content's translationX. animateTo, drags and onLayout all pass through moveTo. The touch code
 * shares downX, downY, downDistance and dragging between onInterceptTouchEvent and onTouchEvent.
 * dispatchDraw paints the fade and the shadow over the children at the current distance.
 */
package ak.im.ui.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the screen's content. toggle() or a sideways drag slides the content away to
 * show the menu (leaving behindOffset of the content in view) and back; a tap on the visible
 * strip of content closes it. The menu is darkened by fadeDegree while it opens, and the content
 * casts a shadow of shadowWidth on it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final GradientDrawable shadow = new GradientDrawable();
    private final Paint fadePaint = new Paint();
    /**
     * The system's scaled touch slop; horizontal movement below it is not treated as a drag.
     */
    private final int touchSlop;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    /**
     * Pixels of content left showing when fully open; the menu's width is the view's width minus
     * this.
     */
    private int behindOffset;
    /**
     * Scales the darkening of the menu, from 0 (none) upward.
     */
    private float fadeDegree;
    private boolean slidingEnabled = true;
    // how far the content is moved now, 0 (closed) to menuWidth() (open)
    private float openDistance;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    /**
     * openDistance at the down event; a drag adds dx to it, so a drag can start from open or
     * closed.
     */
    private float downDistance;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The gradient goes from transparent to a light black, so the dark end meets the content
        // edge once the orientation matches the mode.
        shadow.setColors(new int[]{Color.TRANSPARENT, Color.argb(0x44, 0, 0, 0)});
        shadow.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    /**
     * LEFT: the menu is at the left and the content slides right; RIGHT: the other way.
     */
    public void setMode(int mode) {
        this.mode = mode;
        shadow.setOrientation(mode == LEFT ? GradientDrawable.Orientation.LEFT_RIGHT
                : GradientDrawable.Orientation.RIGHT_LEFT);
        // The behind layer's width and gravity depend on mode, and onLayout recomputes them.
        requestLayout();
    }

    /**
     * TOUCHMODE_FULLSCREEN: a drag anywhere on the content opens the menu; TOUCHMODE_MARGIN: only
     * a drag from the content's edge.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        // Changes menuWidth, so layout must run again to resize the behind layer and re-clamp
        // openDistance.
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setMenu(View menu) {
        // Only one menu view is kept; a new one replaces the old.
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or its whole window below the status bar
     * (SLIDING_WINDOW) into this menu's upper layer. The action bar flag only matters to
     * SLIDING_WINDOW, whose decor child already holds the action bar.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        // The first child of the chosen host is moved into the upper layer, and this menu takes
        // its place in the host.
        ViewGroup host = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = host.getChildAt(0);
        host.removeView(content);
        above.addView(content);
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        // True only when fully open; a menu midway through a slide counts as closed. A zero menu
        // width also gives false.
        return openDistance > 0 && openDistance >= menuWidth();
    }

    public void toggle() {
        // Mid-slide, the menu counts as closed, so toggle opens it fully from where it is.
        animateTo(isMenuShowing() ? 0 : menuWidth());
    }

    private int menuWidth() {
        // For example, a width of 1080 and behindOffset of 200 give 880; the result is clamped so
        // it is never negative.
        return Math.max(0, getWidth() - behindOffset);
    }

    private void animateTo(float target) {
        // A running animation is cancelled first, so two animations never fight over openDistance.
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current distance, so an animation picks up smoothly from a drag or an
        // earlier animation.
        animator = ValueAnimator.ofFloat(openDistance, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void moveTo(float distance) {
        // Clamping keeps the distance between 0 and menuWidth, whether it comes from a drag, an
        // animation or a relayout.
        openDistance = Math.max(0, Math.min(distance, menuWidth()));
        // In RIGHT mode the content moves left, so the sign flips.
        above.setTranslationX(mode == LEFT ? openDistance : -openDistance);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        int width = Math.max(0, right - left - behindOffset);
        int gravity = mode == LEFT ? Gravity.START : Gravity.END;
        // Layout params change only when the values differ, because setLayoutParams asks for a new
        // layout and would otherwise repeat on every pass.
        if (lp.width != width || lp.gravity != gravity) {
            lp.width = width;
            lp.gravity = gravity;
            behind.setLayoutParams(lp);
        }
        super.onLayout(changed, left, top, right, bottom);
        // Re-clamps and reapplies the translation after a size change. For example, an open menu
        // follows a new width after rotation.
        moveTo(openDistance);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (openDistance <= 0) {
            return;
        }
        // Max(1, …) avoids dividing by zero when menuWidth is 0.
        float open = openDistance / Math.max(1, menuWidth());
        // Alpha drops as the menu opens. With fadeDegree 0.35 and halfway open, 255 * 0.35 * 0.5
        // gives 44; fully open gives 0.
        fadePaint.setAlpha((int) (255 * fadeDegree * (1 - open)));
        // edge is the x where the moved content begins (LEFT) or ends (RIGHT).
        float edge = mode == LEFT ? openDistance : getWidth() - openDistance;
        if (mode == LEFT) {
            // The fade covers only the exposed menu, and the shadow lies on the menu just beside
            // the content edge.
            canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
            shadow.setBounds((int) edge - shadowWidth, 0, (int) edge, getHeight());
        } else {
            canvas.drawRect(edge, 0, getWidth(), getHeight(), fadePaint);
            shadow.setBounds((int) edge, 0, (int) edge + shadowWidth, getHeight());
        }
        shadow.draw(canvas);
    }

    private boolean onVisibleContent(float x) {
        // Whether x falls on the part of the content still in view at the current distance.
        return mode == LEFT ? x >= openDistance : x <= getWidth() - openDistance;
    }

    private boolean mayStartDrag(float x) {
        // While open, a drag must start on the visible content; when closed, touchModeAbove
        // decides.
        if (openDistance > 0) {
            return onVisibleContent(x);
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        // The edge zone is 48 dp, for example 144 px at density 3.
        float margin = 48 * getResources().getDisplayMetrics().density;
        return mode == LEFT ? x <= margin : x >= getWidth() - margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Recorded for every gesture, so onTouchEvent can measure dx from this down event.
                downDistance = openDistance;
                dragging = false;
                // while open, the strip of content takes the touch to close the menu
                return isMenuShowing() && onVisibleContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only past the slop, more sideways than vertical, and from an
                // allowed start point. The first true result makes the children receive
                // ACTION_CANCEL.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && mayStartDrag(downX)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        // onTouchEvent repeats the drag test for moves. When no child took the down event, later
        // events come straight here without passing through onInterceptTouchEvent.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && mayStartDrag(downX)) {
                    dragging = true;
                }
                if (dragging) {
                    // For example, an open menu (880) dragged left by 300 moves to 580, then is
                    // clamped in moveTo.
                    moveTo(downDistance + (mode == LEFT ? dx : -dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    // a tap on the content strip closes the menu
                    animateTo(0);
                } else {
                    // On release the menu snaps by half its width: with menuWidth 880, a distance
                    // above 440 opens it fully, and anything else closes it.
                    animateTo(openDistance > menuWidth() / 2f ? menuWidth() : 0);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
