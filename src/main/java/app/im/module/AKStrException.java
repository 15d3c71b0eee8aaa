package app.im.module;

/**
 * A failure described by a text, e.g. the server's description of a refused update.
 */
public class AKStrException extends RuntimeException {
    public AKStrException(String message) {
        super(message);
    }
}
