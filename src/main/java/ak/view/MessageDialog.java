/*
 * Wraps a plain Dialog built in code: a vertical layout holds a bold title, the message and a row
 * of two borderless buttons. The title and both buttons start hidden. setTitle, setPositiveButton
 * and setNegativeButton reveal them, and setTip hides the title again. Every button click goes
 * through bind, which calls the caller's listener first and then dismisses the dialog.
 */
package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message dialog: a title, a message (or a one-line tip) and up to two buttons. A
 * button runs its listener and then closes the dialog.
 */
public class MessageDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public MessageDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, because the window accepts feature requests only before
        // content is added.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        int pad = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(context, 8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(0, dp(context, 12), 0, dp(context, 12));
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added before the positive one and the row is right-aligned, so
        // when both are shown the positive button is rightmost.
        buttons.setGravity(Gravity.END);
        negativeButton = newButton(context, buttons);
        positiveButton = newButton(context, buttons);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
    }

    private static Button newButton(Context context, LinearLayout parent) {
        // Each button is created hidden, so an unbound button takes no space in the row.
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setVisibility(View.GONE);
        parent.addView(button);
        return button;
    }

    private static int dp(Context context, int value) {
        // The result is truncated: 20 dp at density 1.5 gives 30, and 8 dp at density 1.75 gives
        // 14.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // After this call the title stays visible until setTip is called.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * A question on its own: the message without a title.
     */
    public void setTip(CharSequence tip) {
        titleView.setVisibility(View.GONE);
        messageView.setText(tip);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
    }

    private void bind(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Calling bind again on the same button replaces both the text and this listener. A null
        // listener gives a button that only closes the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Dismissal comes after the listener, so the listener still sees the dialog open. If
            // the listener throws, this line is never reached and the dialog stays up.
            dialog.dismiss();
        });
    }

    /**
     * This is the only setter that returns the instance for chaining.
     */
    public MessageDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
