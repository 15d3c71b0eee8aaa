package ak.im.ui.activity;

import ak.im.utils.ActivityUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import android.content.Intent;

import com.asim.protobuf.Akeychat;

/**
 * A share from another app ("com.view.asim.jct.ak_share_action") goes on only when the server
 * knows the sending app: then it is handled as a share from outside, like ACTION_SEND.
 */
class ThirdAppInfoObserver extends BaseObserver<Akeychat.ExternalApplication> {
    private static final String TAG = "ThirdAppInfoObserver";
    private final MainActivity owner;

    ThirdAppInfoObserver(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(Akeychat.ExternalApplication app) {
        Intent share = owner.actionIntent;
        if (share == null) {
            Logger.w(TAG, "share intent is gone, app:" + app.getName());
            return;
        }
        Logger.i(TAG, "share from app:" + app.getId() + "," + app.getName());
        owner.actionIntent = null;
        ActivityUtils.handleOutsideIntent(share, owner);
    }

    @Override
    public void onError(Throwable e) {
        // an app the server does not know may not share; the intent is dropped
        super.onError(e);
        owner.actionIntent = null;
    }
}
