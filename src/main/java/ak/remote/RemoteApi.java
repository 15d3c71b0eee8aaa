package ak.remote;

import ak.api.BaseResponse;

/**
 * An HTTP API of a remote (connected) server; Result is the answer of one of its calls.
 */
public interface RemoteApi {
    class Result extends BaseResponse {
    }
}
