package ak.im.ui.activity;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.ActivityUtils;
import app.im.module.User;

import android.view.View;

/**
 * The add button shown to strangers. Where the server adds friends automatically (the button then
 * reads "chat") the request goes out at once; otherwise the verification note is asked for and
 * comes back to onActivityResult.
 */
class AddClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;

    AddClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        User user = activity.user;
        if (AppConfigManager.getInstance().isAllowAutoAddFriend()) {
            UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
            ActivityUtils.generateAutoAddFriendSub(user.getName(), false, true, activity.getIBaseActivity(), null, null);
            UserManager.getInstance().checkRequestAddFriend();
            return;
        }
        ActivityUtils.addFriend(activity.jid, activity);
    }
}
