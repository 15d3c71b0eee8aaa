/*
 * Builds the remark editor in code: an IntentExtrasView holds a text field, pre-filled from the
 * incoming remark, and a confirm button. Confirming returns the user extra unchanged and the
 * trimmed text as the result, then closes the screen.
 */
package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import ak.common.StringRes;
import ak.im.ui.view.IntentExtrasView;

/**
 * Editing the remark of a friend ("aim_user"), starting from the current one ("nicknameremark").
 * The edited remark goes back as "nicknameremark" with RESULT_OK; an empty one clears it.
 */
public class ModifyRemarkActivity extends SwipeBackActivity {
    public static final String EXTRA_USER = "aim_user";
    public static final String EXTRA_REMARK = "nicknameremark";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentExtrasView body = new IntentExtrasView(this, "设置备注", getIntent());
        EditText input = new EditText(this);
        input.setHint("请输入备注");
        String remark = getIntent().getStringExtra(EXTRA_REMARK);
        if (remark != null) {
            input.setText(remark);
            // Puts the cursor after the existing remark, so typing adds to it instead of starting
            // at the front.
            input.setSelection(remark.length());
        }
        body.addContent(input);
        Button ok = new Button(this);
        ok.setText(StringRes.ensure);
        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            // Copies the user extra from the opening intent back into the result, so the caller
            // can tell whose remark came back.
            data.putExtra(EXTRA_USER, getIntent().getStringExtra(EXTRA_USER));
            // Trimming turns "  Tom " into "Tom", and a field of only spaces into an empty remark.
            data.putExtra(EXTRA_REMARK, input.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        });
        body.addContent(ok);
        setContentView(body);
        getIBaseActivity().hideRightOtherIV();
    }
}
