/*
 * Rx mapping step that ignores its input and returns the signature info from PrivacyManager,
 * loading it from the database under a fixed key the first time it is needed. A null database
 * result returns "" and leaves the loaded flag unset, so the next call reads the database again.
 */
package ak.im.sdk.manager

import io.reactivex.functions.Function

internal class SignatureInfoMapper(private val privacyManager: PrivacyManager): Function<String,String> {
    override fun apply(it: String): String {
        val info: String?
        info = if (!privacyManager.hadLoadSignatureFromDB && privacyManager.signatureInfo.isEmpty()) {
            val dbInfo = privacyManager.loadPrivacyInfoFromDB("8F4B1BA73EF2DE06")
            if (dbInfo != null) {
                privacyManager.signatureInfo = dbInfo
                privacyManager.hadLoadSignatureFromDB = true
            }
            dbInfo ?: ""
        } else {
            privacyManager.signatureInfo
        }
        return info
    }
}
