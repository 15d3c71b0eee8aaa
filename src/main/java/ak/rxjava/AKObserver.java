package ak.rxjava;

import ak.im.utils.ActivityUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base of the observers of HTTP API calls (ak.api.BaseObserver): logs errors; subclasses add
 * their handling and call these through super.
 */
public abstract class AKObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        ActivityUtils.logRXException(e);
    }

    @Override
    public void onComplete() {
    }
}
