/*
 * Shows an information dialog saying that an ABKey update succeeded, over an activity with no
 * layout of its own. UpdateHintOkClickListener handles the OK button and UpdateHintDismissListener
 * handles dismissal; both receive this activity.
 */
package ak.im.blue.activity;

import ak.common.StringRes;
import ak.im.ui.activity.ActivitySupport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.jessyan.autosize.AutoSize;

public class ABKeyUpdateHintActivity extends ActivitySupport{
    public static void start(Context ctx){
        Intent intent = new Intent(ctx, ABKeyUpdateHintActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getResources().getString(StringRes.abkey_update_hint));
        builder.setMessage(getString(StringRes.abkey_update_success));
        builder.setPositiveButton(android.R.string.ok, new UpdateHintOkClickListener(this));
        AlertDialog alertDialog = builder.create();
        // Turns off AutoSize's screen adaptation for this activity before showing, so the dialog
        // keeps the system's default sizing.
        AutoSize.cancelAdapt(this);
        alertDialog.show();
        // Although it is set after show, the listener still fires on any later dismissal,
        // including the one that follows pressing OK.
        alertDialog.setOnDismissListener(new UpdateHintDismissListener(this));
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
