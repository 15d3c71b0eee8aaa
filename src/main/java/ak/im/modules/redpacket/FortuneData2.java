package ak.im.modules.redpacket;

import ak.api.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/finance/myfinance: the wallet in "data".
 */
public class FortuneData2 extends BaseResponse {
    @SerializedName("data")
    private FortuneData data;

    public FortuneData getData() {
        return data;
    }
}
