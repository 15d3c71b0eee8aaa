package ak.im.modules.redpacket;

import ak.api.BaseResponse;

/**
 * Reply of api/pocket/send: the red packet sent.
 */
public class SendPocketResult extends BaseResponse {
}
