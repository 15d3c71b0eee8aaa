package ak.im.blue.activity;

import android.content.DialogInterface;

/**
 * OK ends the hint screen (the dialog closes itself on the button).
 */
class UpdateHintOkClickListener implements DialogInterface.OnClickListener {
    final ABKeyUpdateHintActivity activity;

    UpdateHintOkClickListener(ABKeyUpdateHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
