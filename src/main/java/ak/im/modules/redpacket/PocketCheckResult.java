package ak.im.modules.redpacket;

import ak.api.BaseResponse;

/**
 * Reply of api/pocket/checkpocket: whether a red packet can still be opened.
 */
public class PocketCheckResult extends BaseResponse {
}
