package ak.im.ui.activity;

import ak.im.sdk.manager.AvatarManager;

import android.view.View;
import android.widget.ImageView;

/**
 * Shows the user's avatar over the whole window; a tap closes it.
 */
class AvatarClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;

    AvatarClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageView big = new ImageView(activity);
        big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AvatarManager.getInstance().displayUserAvatar(activity.user, big);
        big.setOnClickListener(view -> activity.getIBaseActivity().dismissFullWindowDialog());
        activity.getIBaseActivity().showFullWindowDialog(big);
    }
}
