/*
 * Wraps a Flutter method-channel reply as an Rx observer, so each value it receives through onNext
 * is returned to Flutter as a success result.
 */
package ak.flutter;

import ak.rx.BaseObserver;

import io.flutter.plugin.common.MethodChannel;

final class SuccessResultObserver extends BaseObserver<String> {
    final MethodChannel.Result result;

    SuccessResultObserver(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onNext(String s) {
        result.success(s);
    }
}
