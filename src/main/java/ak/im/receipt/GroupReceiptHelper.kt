/*
 * Shows group receipts only when both app config flags are on and the chat type is exactly
 * "group".
 */
package ak.im.receipt

import ak.im.sdk.manager.AppConfigManager

object GroupReceiptHelper {
    @JvmStatic
    fun isShowGroupReceipt(mChatType: String): Boolean {
        return (AppConfigManager.getInstance().isSupportGroupReceipt
                && AppConfigManager.getInstance().privacyShowSwitch
                && "group" == mChatType)
    }
}
