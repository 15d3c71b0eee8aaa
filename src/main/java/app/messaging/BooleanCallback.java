package app.messaging;

/**
 * Receives whether an operation succeeded.
 */
public interface BooleanCallback {
    void onResult(boolean value);
}
