/*
 * Maps to a file path for the Uri held at construction, resolved through AttachmentDownloader with
 * the view's context; a null path comes back as an empty string.
 */
package app.presenter.impl

import android.net.Uri

import ak.im.utils.AttachmentDownloader

import io.reactivex.functions.Function

class UriToPathMapper(private val presenter: SubmitPresenterImpl
                      ,private val uri:Uri):Function<Uri,String> {
    override fun apply(t: Uri): String {
        val path = AttachmentDownloader.getPath(presenter.mView.iBaseActivity.context, uri)
        return path?:""
    }

}
