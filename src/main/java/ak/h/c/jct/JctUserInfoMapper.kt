package ak.h.c.jct

import ak.main.feature.jct.api.JctApiProvider
import ak.jct.api.JCPersoUserInfo as JcPersoUserInfo
import ak.jct.api.UserSession

/**
 * Loads the personal user info of [userId] with the session token.
 */
internal class JctUserInfoMapper(private val userId: String) :
        io.reactivex.functions.Function<UserSession, io.reactivex.Observable<JcPersoUserInfo>> {
    /**
     * The session token both builds the API client and is sent as a request argument.
     */
    override fun apply(t:  UserSession): io.reactivex.Observable<JcPersoUserInfo> =
            JctApiProvider.getJCtAPI(t.token).jctPersonUserInfo(userId, t.token)
}
