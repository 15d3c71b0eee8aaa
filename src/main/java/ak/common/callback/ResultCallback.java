package ak.common.callback;

/**
 * Receives the result code of an operation.
 */
public interface ResultCallback {
    void onResult(Integer result);
}
