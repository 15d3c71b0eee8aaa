package ak.im.modules.redpacket;

import ak.api.BaseResponse;

/**
 * Reply of api/pocket/checkredpocket: whether a red packet of that total and number may be sent.
 */
public class RedPocketCheckResult extends BaseResponse {
}
