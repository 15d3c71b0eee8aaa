/*
 * Success callback for muc vote deletion; it ignores the response, even a null one.
 */
package ak.im.remotedestroy

import com.asim.protobuf.Akeychat

import io.reactivex.functions.Consumer

internal object MucVoteDeleteAck : Consumer<Akeychat.MucVoteDeleteResponse> {
    override fun accept(t: Akeychat.MucVoteDeleteResponse?) {
        // Nothing to do on success.
    }
}
