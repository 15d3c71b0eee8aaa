/*
 * Receives key/value messages over a bound IPC channel for a PDF preview activity and marks the
 * channel as bound. Once the PDF has loaded, it answers through the activity's IPC service with
 * signature info: a fixed request value for the export or sign keys, or the activity's current
 * check range for the bind key.
 */
package ak.signature

import ak.im.utils.Logger
import app.comm.KvCallback

class PdfPreviewIpcHandler(private val activity: PDFPreviewActivity) : KvCallback {
    override fun handleKV(k: String, v: String) {
        // This is set before the key is checked, so any message, even one with an unknown key,
        // counts as proof that the channel is bound.
        activity.ipcBound = true
        Logger.i("PDFPreviewActivity", "ipc bind success start call-k:${k},v:$v")
        when(k){
            "export_signature", "do_signature" ->
                if(activity.pdfLoaded) {
                    Logger.i("PDFPreviewActivity", "pdf load success first in check or do sign")
                    activity.iBaseActivity.ipcService?.communicateKV("signature_info_send_key", "signature_info_all")
                }
            "ipc_bind"->{
                Logger.i("PDFPreviewActivity", "check checkRange:${activity.checkRange}")
                if(activity.pdfLoaded) {
                    Logger.i("PDFPreviewActivity", "pdf load success first")
                    activity.iBaseActivity.ipcService?.communicateKV("signature_info_send_key", activity.checkRange)
                }
            }
        }
    }
}
