package ak.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import ak.common.StringRes;
import ak.im.ui.view.IntentExtrasView;

/**
 * Input of a verification message (e.g. for a join request: ver_type "join_group_ver"). The
 * message goes back to the caller as "ver_tips_key", with the "aim_user" and "ver_type" it was
 * opened with.
 */
public class TipsInputActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentExtrasView body = new IntentExtrasView(this, "验证消息", getIntent());
        EditText input = new EditText(this);
        input.setHint("请输入验证消息");
        body.addContent(input);
        Button ok = new Button(this);
        ok.setText(StringRes.ensure);
        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("aim_user", getIntent().getStringExtra("aim_user"));
            data.putExtra("ver_type", getIntent().getStringExtra("ver_type"));
            data.putExtra("ver_tips_key", input.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });
        body.addContent(ok);
        setContentView(body);
        getIBaseActivity().hideRightOtherIV();
    }
}
