package ak.im.modules.redpacket;

import ak.api.BaseResponse;

/**
 * Reply of api/pocket/list: one page of red packets.
 */
public class PocketList extends BaseResponse {
}
