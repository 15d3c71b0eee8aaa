package ak.im.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the remark editor for the friend; the new remark comes back as "nicknameremark" to
 * onActivityResult (request 8).
 */
class RemarkClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;

    RemarkClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ModifyRemarkActivity.class);
        intent.putExtra("aim_user", activity.jid);
        intent.putExtra("nicknameremark", activity.user.getRemarkNickName());
        activity.startActivityForResult(intent, 8);
    }
}
