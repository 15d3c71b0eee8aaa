package app.im.module;

import com.asim.protobuf.Akeychat;

/**
 * The server refused an upload token; the message is its description. Unchecked: TokenManager
 * passes it on from methods that return null for every other failure.
 */
public class TokenException extends RuntimeException {
    private final int returnCode;

    public TokenException(Akeychat.OpBaseResult result) {
        super(result.getDescription());
        this.returnCode = result.getReturnCode();
    }

    public int getReturnCode() {
        return returnCode;
    }
}
