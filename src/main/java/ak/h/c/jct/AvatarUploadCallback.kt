/*
 * Receives the results of two uploads for the JCTFragment that owns it: the original avatar image
 * (key numorder_1) and its thumbnail (key numorder_2). Each success stores the returned path on
 * the owner and sets isFirstEnd or isSecondEnd. When the thumbnail result arrives and the original
 * has already finished, it writes both URLs and the local bitmap into the current user, posts a
 * UserInfoUpdateEvent and deletes the temporary files. A failure clears both flags, deletes the
 * temporary files and posts one UserUpdateResultEvent.
 */
package ak.h.c.jct

import ak.group.event.UserInfoUpdateEvent
import ak.group.event.UserUpdateResultEvent
import app.im.module.User
import ak.im.sdk.manager.UserManager
import ak.im.utils.Logger
import ak.upload.UploadCallback
import de.greenrobot.event.EventBus

/**
 * 头像上传回调类
 *
 * @property owner JCTFragment 大指挥界面
 * @property user User 用户
 * @property hadHint Boolean 判断当前是否已经有提示信息
 */
class AvatarUploadCallback internal constructor(private val owner: JCTFragment, private val user: User) : UploadCallback {

    /**
     * onFailure sets this, and once it is true no further failure event is posted from this
     * instance.
     */
    var hadHint = false

    override fun onFailure(e: Exception?) {
        e?.printStackTrace()
        owner.dialog?.dismiss()
        owner.isFirstEnd = false
        owner.isSecondEnd = false
        // Both temporary files are removed on failure, and the !! throws if either reference is
        // null.
        owner.mTemp!!.delete()
        owner.mTempThumb!!.delete()
        // Only post the failure result once
        if (!hadHint) {
            EventBus.getDefault().post(UserUpdateResultEvent())
            hadHint = true
        }
    }

    override fun onProcess(current: Long, total: Long) {
        Logger.i(owner.TAG, "onProgress......")
        owner.dialog?.let { dialog ->
            if (!dialog.isShowing && !owner.iBaseActivity.isDestroyed) dialog.show()
        }
    }

    override fun onSuccess(key: String?, path: String) {
        owner.dialog?.dismiss()
        when(key) {
            "numorder_1" -> {
                owner.originalUrlAfterUpload = path
                Logger.i(owner.TAG, "get uplaod avatarUrl origin url:$path")
                owner.isFirstEnd = true
            }
            "numorder_2" -> {
                Logger.i(owner.TAG, "get uplaod avatarUrl thumb url:$path")
                owner.thumbUrlAfterUpload = path
                owner.isSecondEnd = true
                // The pair is applied only if the original finished first. Since isSecondEnd was
                // just set to true, the second branch runs exactly when isFirstEnd is true.
                when {
                    !owner.isFirstEnd!! -> {}
                    owner.isSecondEnd!! -> {
                        UserManager.getInstance().userMe.headImgOrignal = owner.originalUrlAfterUpload
                        UserManager.getInstance().userMe.headImgThumb = owner.thumbUrlAfterUpload
                        UserManager.getInstance().userMe.headImg = owner.localBitmap
                        EventBus.getDefault().post(UserInfoUpdateEvent(user, 1))
                        owner.mTemp!!.delete()
                        owner.originalLocalPath = null
                        owner.thumbLocalPath = null
                        owner.mTempThumb!!.delete()
                    }
                }
                // Both flags are cleared after every thumbnail result, so a finished pair is
                // applied only once.
                owner.isFirstEnd = false
                owner.isSecondEnd = false
            }
        }
    }

}
