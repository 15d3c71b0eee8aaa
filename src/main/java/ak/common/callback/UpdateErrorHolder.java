package ak.common.callback;

/**
 * Carries the error code of a failed profile update back to the caller (500 server error, 400
 * request refused).
 */
public class UpdateErrorHolder {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
