package ak.im.blue.activity;

import android.content.DialogInterface;

/**
 * The hint screen only shows the dialog, so it ends when the dialog goes.
 */
class UpdateHintDismissListener implements DialogInterface.OnDismissListener {
    final ABKeyUpdateHintActivity activity;

    UpdateHintDismissListener(ABKeyUpdateHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
