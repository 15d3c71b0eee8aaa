package im.smack

import org.jivesoftware.smack.sasl.SASLMechanism
import javax.security.auth.callback.CallbackHandler

/**
 * The app's own password mechanism: the auth is empty, and the response to the server's challenge
 * carries the user name and the password, NUL-separated as in PLAIN, under the app's mechanism name.
 */
open class AKSASLMechanism : SASLMechanism() {

    override fun authenticateInternal(cbh: CallbackHandler?) {
        throw UnsupportedOperationException("callback handlers are not supported")
    }

    override fun getAuthenticationText(): ByteArray? {
        return null
    }

    override fun evaluateChallenge(challenge: ByteArray?): ByteArray {
        return toBytes('\u0000' + authenticationId + '\u0000' + password)
    }

    override fun getName(): String {
        return "ASIM-PWD"
    }

    override fun getPriority(): Int {
        return 400
    }

    override fun checkIfSuccessfulOrThrow() {
        // the server's success element is all that is checked
    }

    override fun newInstance(): AKSASLMechanism {
        return AKSASLMechanism()
    }
}
