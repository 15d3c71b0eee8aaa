package ak.rx;

import ak.im.utils.ActivityUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's Rx observers: an Observer that is also the Disposable of its subscriptions,
 * so its holder can cancel them. One observer may serve several sources (e.g. two buttons'
 * clicks); dispose() cancels all of them. Errors are logged unless a subclass handles them;
 * completion does nothing.
 */
public abstract class BaseObserver<T> implements Observer<T>, Disposable {
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onSubscribe(Disposable d) {
        if (!subscriptions.add(d)) {
            d.dispose();
        }
    }

    @Override
    public void onError(Throwable e) {
        ActivityUtils.logRXException(e);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        subscriptions.dispose();
    }

    @Override
    public boolean isDisposed() {
        return subscriptions.isDisposed();
    }
}
