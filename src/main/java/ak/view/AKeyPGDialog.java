/*
 * Builds a progress dialog in code. The constructor puts a spinner beside a text view, and
 * setHintText can change that text at any time after construction, even while the dialog is
 * showing.
 */
package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinner and a hint line. Touches outside do not close it.
 */
public class AKeyPGDialog extends Dialog {
    private final TextView hintView;

    public AKeyPGDialog(Context context) {
        super(context);
        // Must run before setContentView below, because the window refuses feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts twenty density-independent pixels to whole pixels, truncating: at density 2.75
        // this is 55.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintView.setPadding(pad, 0, 0, 0);
        root.addView(hintView);
        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    public void setHintText(CharSequence hint) {
        hintView.setText(hint);
    }
}
