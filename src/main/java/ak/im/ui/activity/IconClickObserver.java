package ak.im.ui.activity;

import ak.im.R;
import ak.im.utils.CallTask;
import ak.rx.BaseObserver;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * Taps on the secure ("unstable") call buttons of the profile screen. The call needs the video
 * server; without it the gray button only says so.
 */
class IconClickObserver extends BaseObserver<Object> {
    private final UserInfoActivity activity;

    IconClickObserver(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object click) {
        if (VoIpManager.getInstance().isSupportVideoMcu() && VoIpManager.getInstance().isThreeTeeVideoServer()) {
            new CallTask(activity.getIBaseActivity(), activity.user, CallTask.TYPE_UNSTABLE).makeCall();
        } else {
            activity.getIBaseActivity().showToast(R.string.unstable_call_not_supported);
        }
    }
}
