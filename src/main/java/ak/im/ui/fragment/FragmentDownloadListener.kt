/*
 * Sends any download a web view starts to the owning HomePageFragment, which opens that link in an
 * external browser.
 */
package ak.im.ui.fragment

import android.webkit.DownloadListener

internal class FragmentDownloadListener(
    private val owner: HomePageFragment, private val url: String) : DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        owner.openInBrowser(url)
    }
}
