/*
 * Stand-in for Emojicon's EmojiconTextView (io.github.rockerhieu.emojicon, not served). The
 * library swaps emoji characters for its own images; here the system font draws them, so the view
 * is a plain TextView.
 */
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
