package ak.im.modules.redpacket;

import ak.api.BaseResponse;

/**
 * Reply of api/pocket/pockettheme: the red packet themes.
 */
public class PocketTheme extends BaseResponse {
}
