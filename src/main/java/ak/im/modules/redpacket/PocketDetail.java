package ak.im.modules.redpacket;

import ak.api.BaseResponse;

/**
 * Reply of api/pocket/detail: one red packet.
 */
public class PocketDetail extends BaseResponse {
}
