/*
 * Builds its form in code: a numeric password field and a confirm button in a vertical
 * LinearLayout padded on every side. Confirm refuses an empty entry with a toast; otherwise it
 * returns RESULT_OK with the typed text and the caller's verify type, then finishes.
 */
package ak.im.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ak.common.StringRes;
import ak.im.R;
import ak.im.ui.activity.SwipeBackActivity;

/**
 * Passcode entry. The typed passcode goes back to the caller as the "passcode" extra; the caller
 * verifies it. The "verify_type_key" extra says what the passcode is asked for and is handed back
 * unchanged.
 */
public class PasscodeActivity extends SwipeBackActivity {
    public static final String VERIFY_TYPE_KEY = "verify_type_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels, for example 48 at a density of 3.0; the cast drops any fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        EditText input = new EditText(this);
        input.setHint("请输入密码");
        // Combining the number class with the password variation gives a digits-only keyboard with
        // the entry masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText(StringRes.ensure);
        ok.setOnClickListener(v -> {
            String passcode = input.getText().toString();
            if (passcode.isEmpty()) {
                getIBaseActivity().showToast("请输入密码");
                return;
            }
            Intent data = new Intent();
            data.putExtra("passcode", passcode);
            // A missing verify type is returned as 0, so the caller cannot tell it apart from an
            // explicit 0.
            data.putExtra(VERIFY_TYPE_KEY, getIntent().getIntExtra(VERIFY_TYPE_KEY, 0));
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        getIBaseActivity().setBackText(R.string.set_password);
    }
}
