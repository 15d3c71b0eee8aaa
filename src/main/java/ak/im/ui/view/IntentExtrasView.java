package ak.im.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The body of the app's simple screens: their title, then each extra of the intent that opened
 * them as "key: value".
 */
public class IntentExtrasView extends ScrollView {
    private final LinearLayout lines;

    public IntentExtrasView(Context context, String title, Intent intent) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        lines.setPadding(pad, pad, pad, pad);
        addView(lines);
        TextView titleView = addLine(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                addLine(key + ": " + extras.get(key));
            }
        }
    }

    /**
     * Adds view below the lines (an input or a button of the screen).
     */
    public void addContent(View view) {
        lines.addView(view);
    }

    private TextView addLine(CharSequence text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        line.setPadding(0, 0, 0, line.getPaddingBottom() + 12);
        lines.addView(line);
        return line;
    }
}
