/*
 * Divides its height into equal cells, one per letter, and draws each letter centred in its cell.
 * The touched letter is drawn bold in the highlight colour. onTouchEvent turns the finger's y into
 * a cell index. The listener and text view hear only about changes of letter, and chosen returns
 * to -1 when the touch ends.
 */
package ak.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index at the side of a sorted list. Touching a letter shows it in the given text
 * view and reports it to the listener; the text view hides again when the finger lifts.
 */
public class SideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * 27 entries: A to Z, then "#" in the last cell.
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    /**
     * -1 means no letter is touched; otherwise it is an index into LETTERS.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 540 gives cells of 20 px, and "C" (index 2) gets its baseline
        // at 40 + 15 = 55.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(0x2E, 0xB8, 0x68) : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the inverse of the layout in onDraw: y = 55 on a 540 px bar gives 55 / 540 * 27
        // = 2.75, which truncates to 2, the letter "C".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting chosen lets the next touch report the same letter again.
                chosen = -1;
                if (letterView != null) {
                    letterView.setVisibility(INVISIBLE);
                }
                invalidate();
                return true;
            default:
                // Moving within one cell reports nothing. A finger dragged past the bottom gives
                // an index of 27 or more and is ignored.
                if (index != chosen && index >= 0 && index < LETTERS.length) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (letterView != null) {
                        letterView.setText(LETTERS[index]);
                        letterView.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                // Every touch is consumed, so the list below never gets the touches that land on
                // the bar.
                return true;
        }
    }
}
