/*
 * When the Integer result arrives, the activity's progress dialog is dismissed first and the
 * result is then passed to the callback, if one was given.
 */
package ak.im.sdk.manager;

import ak.common.callback.ResultCallback;
import ak.im.ui.activity.IBaseActivity;
import ak.rx.BaseObserver;

/**
 * 接收结果对话框观察者，如果有取消对话框取消之
 */
class ResultDialogObserver extends BaseObserver<Integer> {
    final AKeyManager keyManager;
    final IBaseActivity activity;
    final ResultCallback callback;

    ResultDialogObserver(AKeyManager akeyManager, IBaseActivity act, ResultCallback rc) {
        keyManager = akeyManager;
        this.activity = act;
        this.callback = rc;
    }

    @Override
    public void onNext(Integer result) {
        // The activity is dereferenced without a check, so it must be non-null; only the callback
        // may be null.
        activity.dismissPGDialog();
        if (callback != null)
            callback.onResult(result);
    }
}
