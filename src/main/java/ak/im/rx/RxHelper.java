package ak.im.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reusable stream steps.
 */
public final class RxHelper {
    private RxHelper() {
    }

    /**
     * Does the work on the io scheduler and delivers the results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applyObservableAsync() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
