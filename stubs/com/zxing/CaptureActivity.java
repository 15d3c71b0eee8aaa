/*
 * Plain stand-in for the app's camera scanner screen (com.zxing.CaptureActivity, whose decoder and
 * camera code are not served). No camera is read: the screen says so and finishes with no scan
 * when closed. A scan handed in with the EXTRA_RESULT extra is returned at once as the result.
 */
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra(EXTRA_RESULT);
        if (given != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, given));
            finish();
            return;
        }
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("此设备无法扫码");
        setContentView(hint);
        setResult(RESULT_CANCELED);
    }
}
