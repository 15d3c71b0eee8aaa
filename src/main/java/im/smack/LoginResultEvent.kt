package im.smack

/**
 * The outcome of an XMPP login: resultCode is one of the codes below, description the reason
 * given by Smack or the server when the login failed.
 */
class LoginResultEvent(@JvmField val resultCode: Int, @JvmField val description: String?) {

    companion object {
        const val SUCCESS = 0
        /** The server could not be reached or the connection broke off. */
        const val CONNECT_FAILED = 1
        /** The server refused the account or password. */
        const val AUTH_FAILED = 2
        /** Another login of this account took the session over. */
        const val CONFLICT = 3
        /** The server no longer serves this version of the app (the app server's answer has the same code). */
        const val VERSION_TOO_OLD = 4
    }
}
