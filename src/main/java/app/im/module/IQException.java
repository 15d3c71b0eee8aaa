package app.im.module;

/**
 * An IQ request that got no usable answer; the message names why.
 */
public class IQException extends Exception {
    /** No answer within the reply time-out. */
    public static final String TIMEOUT = "iq-timeout";
    /** The server answered with an error or an answer of the wrong kind. */
    public static final String SERVER_INTERNAL_ERR = "iq-server-internal-error";
    /** No connection to send the request on. */
    public static final String OFFLINE = "iq-offline";

    public IQException(String reason) {
        super(reason);
    }
}
