package cfca.mobile.exception;

/**
 * Stand-in for the error type of a vendor certificate SDK that can't be had here: an error code
 * with its message.
 */
public class CodeException extends Exception {
    /** No certificate key store on this device. */
    public static final int KEY_STORE_UNAVAILABLE = 0x1001;
    /** The certificate data can't be read. */
    public static final int ILLEGAL_CERTIFICATE = 0x1002;

    private final int code;

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
