/*
 * Success callback for muc review deletion; it ignores the response, even a null one.
 */
package ak.im.remotedestroy

import com.asim.protobuf.Akeychat

import io.reactivex.functions.Consumer

internal object MucReviewDeleteAck : Consumer<Akeychat.MucReviewDeleteResponse> {
    override fun accept(t: Akeychat.MucReviewDeleteResponse?) {
        // Nothing to do on success.
    }
}
