package app.messaging;

/**
 * Base of the callbacks that learn how sending a message (or its attachment) ended.
 */
public abstract class SendCallback implements SentResultListener {
}
