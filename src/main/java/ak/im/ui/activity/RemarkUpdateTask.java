package ak.im.ui.activity;

import ak.group.event.UserInfoChangedEvent;
import ak.im.R;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sets a friend's remark on the server (UserManager.setUserRemarkNickName), off the main thread,
 * behind the progress dialog. On success the screen shows remarkNickName, and the change is
 * announced to every screen that lists the user.
 */
class RemarkUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private final UserInfoActivity activity;
    private final Context context;
    private final String jid;
    private final String remarkNickName;
    private final String remark;

    RemarkUpdateTask(UserInfoActivity activity, Context context, String jid, String remarkNickName, String remark) {
        this.activity = activity;
        this.context = context;
        this.jid = jid;
        this.remarkNickName = remarkNickName;
        this.remark = remark;
    }

    @Override
    protected void onPreExecute() {
        activity.getIBaseActivity().showPGDialog(context.getString(R.string.please_wait));
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return UserManager.getInstance().setUserRemarkNickName(jid, remark);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        activity.getIBaseActivity().dismissPGDialog();
        if (!success) {
            Logger.w("UserInfoActivity", "set remark failed:" + jid);
            activity.getIBaseActivity().showToast(context.getString(R.string.remark_update_failed));
            return;
        }
        activity.user.setRemarkNickName(remarkNickName);
        EventBusHelper.sendEvent(new UserInfoChangedEvent(false, activity.user));
    }
}
