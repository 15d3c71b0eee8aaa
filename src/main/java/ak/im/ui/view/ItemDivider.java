/*
 * Draws a divider under every RecyclerView row except the last. Style and Builder carry only a
 * height in dp. The constructor turns that height into whole pixels once. getItemOffsets then
 * reserves that many pixels below each row, and onDraw paints a rectangle into the same gap.
 */
package ak.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ak.im.R;

/**
 * A line under each row of a RecyclerView but the last, from edge to edge.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    /**
     * Line height in dp.
     */
    public static final class Style {
        final float heightDp;

        Style(float heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static final class Builder {
        private final float heightDp;

        private Builder(float heightDp) {
            this.heightDp = heightDp;
        }

        /**
         * A thin line with no side margins.
         */
        public static Builder defaultZeroMarginBuilder() {
            return new Builder(0.5f);
        }

        public Style build() {
            return new Style(heightDp);
        }
    }

    private final Paint paint = new Paint();
    private final int height;

    public ItemDivider(Context context, Style style) {
        float density = context.getResources().getDisplayMetrics().density;
        // The height is rounded to pixels and kept at one pixel or more. For example, 0.5 dp at
        // density 0.75 is 0.375 px, which rounds to 0 and is raised to 1.
        height = Math.max(1, Math.round(style.heightDp * density));
        paint.setColor(ContextCompat.getColor(context, R.color.gray_dd));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom edge gets an offset, so the gap sits under the row; the last row gets
        // none.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Adding the child's translationY keeps the line under a row that is moving in an
            // animation.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    /**
     * With no adapter, every row counts as last, so no gaps or lines appear.
     */
    private static boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        return adapter == null || position == adapter.getItemCount() - 1;
    }
}
