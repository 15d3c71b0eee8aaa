/*
 * Draws its image clipped to the largest centred circle that fits the view, and then strokes a
 * ring on top unless setSkipBorder(true) was called. setSkipBorder also asks for a redraw, and
 * onDraw rebuilds the clip from the current size on every frame.
 */
package ak.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image cut to a circle, ringed by a thin border unless skipBorder is set (a logo that
 * brings its own edge).
 */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean skipBorder;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(0x33, 0, 0, 0));
        // The border is one density-independent pixel wide, e.g. 3 px at density 3.
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public boolean getSkipBorder() {
        return skipBorder;
    }

    public void setSkipBorder(boolean skipBorder) {
        this.skipBorder = skipBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is the smaller half-side: a 100x60 view gives centre (50,30) and radius 30.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (!skipBorder) {
            // The border is drawn after the clip is restored, and is pulled in by half the stroke
            // so the whole stroke stays inside the view: a 2 px stroke at radius 30 spans 28 to
            // 30.
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        }
    }
}
