/*
 * Shows the signed-in user's profile card and a three-column grid of JCT apps, and lets the user
 * replace the avatar. Card fields come from UserManager's userMe, and the JCT login session for
 * jctPin can then swap the avatar for a logo and fill the app grid; tapping an app turns that same
 * session into a bundle pushed through RouterHelper. An avatar change is driven by
 * onActivityResult in a fixed order: pick (3) or shoot (4), then crop (5), which writes an
 * original and a thumb PNG and uploads both with AvatarUploadTask. Results come back as EventBus
 * events, received between register in onCreate and unregister in onDestroy, which close the
 * progress dialog and redraw the card.
 */
package ak.h.c.jct

import ak.jct.api.ToMapFunction
import app.im.module.ModuleEntry as JCTApp
import ak.messaging.AvatarUploadResultCallbackAdapter
import ak.messaging.AvatarUploadTask
import ak.im.R
import ak.im.rx.RxHelper
import ak.extension.ViewUtils
import ak.group.event.ToastEventFactory
import ak.event.UpdateMyInfoResultEvent
import ak.group.event.UserUpdateResultEvent
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.SyncManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.EnlargeLogoActivity
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityDelegate
import ak.im.ui.activity.settings.SettingsActivity
import ak.im.ui.activity.UserQrCodeActivity
import ak.im.ui.fragment.LazyBaseFragment
import ak.im.ui.view.BottomHeadPicDialog
import ak.im.utils.ActivityUtils as ActivityUtil
import ak.im.utils.AttachmentDownloader
import ak.im.utils.ChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.ImageUtils
import ak.im.utils.Logger
import ak.im.utils.StaticUtils
import ak.view.AKeyPGDialog
import ak.view.CircleImageView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

import io.github.rockerhieu.emojicon.EmojiconTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class JCTFragment : LazyBaseFragment(), IJCTFragmentView {

    /**
     * Created in initRV, so it stays null until the view stub is inflated and refreshJCTApps is a
     * no-op before then.
     */
    private var jctAppsAdapter: JCTAppsAdapter? = null
    /**
     * Built in onCreateViewAfterViewStubInflated after initRV, with this fragment as its view.
     */
    private var presenter: IJCTPresenter? = null
    /**
     * Crop target for the camera flow (request 4); it points at the cached original path.
     */
    private var cropUri: Uri? = null
    /**
     * Filled lazily by getAvatarOriginalPath and kept for the fragment's life; request 5 also
     * reads it directly to build a fallback thumbnail.
     */
    internal var originalLocalPath: String? = null
    /**
     * The bitmap written to the thumb file in request 5; on the data-URI branch it is the same
     * object as the full bitmap, otherwise a 100 by 100 image.
     */
    internal var localBitmap: Bitmap? = null
    /**
     * Filled lazily by getAvatarThumbPath; the gallery flow crops into this path.
     */
    internal var thumbLocalPath: String? = null
    /**
     * The two files written in request 5; both must be non-null before any upload starts.
     */
    internal var mTemp: File? = null
    internal var mTempThumb: File? = null
    private var foutput: FileOutputStream? = null
    private var foutputThumb: FileOutputStream? = null
    internal var dialog: AKeyPGDialog? = null
    internal var originalUrlAfterUpload: String? = null
    internal var thumbUrlAfterUpload: String? = null
    /**
     * Upload input in fixed order: index 0 is the original file, index 1 the thumb, matching the
     * fullUrl and thumbUrl that afterUpload returns.
     */
    private var tempUris = arrayOfNulls<Uri>(2)
    internal var isFirstEnd: Boolean? = false
    internal var isSecondEnd: Boolean? = false

    internal fun updateIDCard(id: String) {
        // The session of jctPin gives the token that reads the member's info; a member without
        // all ID-card photos is asked to add them.
        Observable.fromPublisher(AppConfigManager.getInstance().getLoginInfo(AppConfigManager.getInstance().jctPin))
                .flatMap(JctUserInfoMapper(id))
                .compose(RxHelper.applyObservableAsync())
                .`as`(bindAutoDispose())
                .subscribe(IdCardCheckCallback(this))
    }

    /**
     * Safe to call when no upload ever started, because dialog is then null.
     */
    private fun closeProgressDialog() {
        dialog?.dismiss()
    }

    /**
     * A new dialog replaces the stored reference on every upload, and closeProgressDialog
     * dismisses only the latest one.
     */
    private fun createProgressDialog() {
        dialog = AKeyPGDialog(context).apply { setHintText(resources.getString(R.string.avatar_uploading)) }
        dialog?.show()
    }

    /**
     * The name is computed from the username at first use and then cached, so a later username
     * change does not move the path.
     */
    private fun getAvatarOriginalPath(): String? {
        if (originalLocalPath == null) {
            originalLocalPath = AttachmentDownloader.getAvatarTempImageName(AppConfigManager.getInstance().username)
        }
        return originalLocalPath
    }

    private fun getAvatarThumbPath(): String? {
        if (thumbLocalPath == null) {
            thumbLocalPath = AttachmentDownloader.getAvatarTempImageNameForThumb()
        }
        return thumbLocalPath
    }

    /**
     * Wires the settings button, the avatar tap, the app grid and its click handler, then fills
     * the card before loading JCT data.
     */
    private fun initRV() {
        jctAppsAdapter = JCTAppsAdapter(context)
        view?.findViewById<RecyclerView>(R.id.mRVApp)?.adapter = jctAppsAdapter
        view?.findViewById<ImageView>(R.id.iv_modify)?.apply {
            setImageResource(R.drawable.ic_jct_setting)
            setOnClickListener {
                // Opens settings with request code 0, which onActivityResult does not handle.
                ActivityUtil.jump(requireActivity(), SettingsActivity::class.java, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity()).toBundle())
            }
        }
        // The mod and sex icons are always hidden here and the header background is fixed,
        // whatever the user's data.
        view?.findViewById<ImageView>(R.id.mod_icon)?.let { ViewUtils.gone(it) }
        view?.findViewById<ImageView>(R.id.sex_icon)?.let { ViewUtils.gone(it) }
        view?.findViewById<RelativeLayout>(R.id.rl_bg)?.setBackgroundResource(R.drawable.bg_menu_male)
        view?.findViewById<RecyclerView>(R.id.mRVApp)?.layoutManager = GridLayoutManager(activity, 3)
        jctAppsAdapter?.setAppOnClickListener {
            // A null route becomes an empty string, which openFlutterPage still places in the
            // bundle under ROUTE_URL.
            openFlutterPage(it.route.orEmpty())
        }
        view?.findViewById<CircleImageView>(R.id.user_avatar_img)?.setOnClickListener {
            // This listener is replaced by the logo viewer in refreshMyInfoView whenever the JCT
            // session carries a logo.
            BottomHeadPicDialog.Builder().build().show(requireActivity().supportFragmentManager, "MessageActivity:")
        }
        refreshMyInfoView()
        // The JCT session fills in my authentication state and the apps granted to me.
        AppConfigManager.getInstance().getLoginInfo(AppConfigManager.getInstance().jctPin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe(UserInfoConsumer(this), LogErrorConsumer)
    }

    /**
     * Runs in two stages: it first draws the card synchronously from userMe, then on the main
     * thread applies the session's logo when present. Every call starts another session
     * subscription.
     */
    private fun refreshMyInfoView() {
        UserManager.getInstance().userMe?.let {
            AvatarManager.getInstance().displayUserAvatar(it, view?.findViewById<CircleImageView>(R.id.user_avatar_img))
            requireView().findViewById<EmojiconTextView>(R.id.tv_my_nick).text = it.nickName
            // Null and empty IDs both show the not-set placeholder instead of a blank field.
            if (it.akeyId.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.tv_asimid).setText(getString(R.string.asimid_not_set))
            } else {
                requireView().findViewById<EditText>(R.id.tv_asimid).setText(it.akeyId)
            }
            requireView().findViewById<TextView>(R.id.tvUnitName).text = it.displayLargeUnitName
            requireView().findViewById<ImageView>(R.id.qr_code).setOnClickListener {
                ActivityUtil.jump(activity, UserQrCodeActivity::class.java, 0, null)
            }
        }
        AppConfigManager.getInstance().getLoginInfo(
                AppConfigManager.getInstance().jctPin)
                .map(ToMapFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({
                    // A session logo, given as base64, overrides the avatar AvatarManager just
                    // drew and changes the tap from changing the avatar to enlarging the logo.
                    it["logo"]?.let {
                        requireView().findViewById<ImageView>(R.id.user_avatar_img).setImageBitmap(ImageUtils.base64ToImage(it))
                        // skipBorder is only set when the view really is a CircleImageView.
                        if (requireView().findViewById<ImageView>(R.id.user_avatar_img) is CircleImageView) {
                            (requireView().findViewById<ImageView>(R.id.user_avatar_img) as CircleImageView).skipBorder = true
                        }
                        requireView().findViewById<ImageView>(R.id.user_avatar_img).setOnClickListener {
                            val intent = Intent(activity, EnlargeLogoActivity::class.java)
                            intent.putExtra(StaticUtils.SELECT_ITEM_PATH, StaticUtils.HEAD_PORTRAIT)
                            startActivity(intent)
                        }
                    }
                }, { e ->
                    e.printStackTrace()
                })
    }

    override fun getIBaseActivity(): IBaseActivity {
        // The hosting activity must implement IBaseActivityDelegate, or this cast throws
        // ClassCastException.
        return (activity as IBaseActivityDelegate).getIBaseActivity()
    }

    override fun getViewStubLayoutResource(): Int {
        return R.layout.fragment_jct
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, including a cancelled pick or crop, leaves all state untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // picked image: crop it into the thumb path
            3 -> {
                if (data != null) {
                    var selectedImage = data.data
                    // When the content URI resolves to a file path it is rewrapped through the
                    // FileProvider; otherwise the picker's URI is cropped as given.
                    val filePath = AttachmentDownloader.getPath(activity, selectedImage)
                    if (filePath != null && !filePath.isEmpty()) {
                        selectedImage = ChatUtils.getUriByFileProvider(activity, File(filePath))
                    }
                    val thumbPath = getAvatarThumbPath()
                    ChatUtils.crop(selectedImage, Uri.fromFile(File(thumbPath)), activity)
                }
            }
            // taken photo: crop it into the original path
            4 -> {
                val currentUserName = AppConfigManager.getInstance().username
                // The camera is expected to have saved its shot at this username-based temp path.
                val filePath = AttachmentDownloader.getShotAvatarTempImageName(currentUserName)
                val uriImage = ChatUtils.getUriByFileProvider(activity, File(filePath))
                if (uriImage != null) {
                    Logger.i(TAG, "crop :" + uriImage.toString())
                    val originalPath = getAvatarOriginalPath()
                    cropUri = Uri.fromFile(File(originalPath))
                    ChatUtils.crop(uriImage, cropUri, activity)
                }
            }
            // cropped image: save original and thumb, then upload both
            5 -> {
                if (data != null) {
                    val imagePath = data.data
                    Logger.i(TAG, "string uri :$imagePath")
                    val bitmap: Bitmap?
                    if (imagePath != null) {
                        // With a result URI the whole bitmap is read from its path and reused as
                        // the thumb, so both files get the same image.
                        bitmap = AttachmentDownloader.readBitmapFromLocalFile(imagePath.encodedPath)
                        localBitmap = bitmap
                    } else {
                        val thumbPath = getAvatarThumbPath()
                        // Without a result URI, the thumb file tells the flows apart: the gallery
                        // crop wrote there, the camera crop did not. For the camera case the thumb
                        // is built from the original path at 100 by 100 and both files receive
                        // that image.
                        val valid = AttachmentDownloader.checkPathValid(thumbPath)
                        if (!valid) {
                            Logger.w(TAG, "file not exist")
                            bitmap = ImageUtils.getImageThumbnail(originalLocalPath, 100, 100)
                            localBitmap = bitmap
                        } else {
                            bitmap = ImageUtils.getBitMapFromUri(Uri.fromFile(File(thumbPath)))
                            // The gallery crop's bitmap becomes the original, and a 100 by 100
                            // zoom of it becomes the thumb.
                            localBitmap = ImageUtils.zoomBitmap(bitmap!!, 100, 100)
                        }
                    }
                    val originalPath = getAvatarOriginalPath()
                    val thumbPath = AttachmentDownloader.getAvatarTempImageNameForThumb()
                    mTemp = File(originalPath)
                    mTempThumb = File(thumbPath)
                    try {
                        foutput = FileOutputStream(mTemp!!)
                        foutputThumb = FileOutputStream(mTempThumb!!)
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, foutput)
                        localBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, foutputThumb)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed write returns before any upload, yet finally still closes both
                        // streams.
                        return
                    } finally {
                        // Each close has its own try so that a failing close of the original
                        // stream cannot skip closing the thumb stream.
                        if (foutput != null || foutputThumb != null) {
                            try {
                                foutput?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            try {
                                foutputThumb?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                if (mTemp == null || mTempThumb == null) {
                    return
                }
                tempUris[0] = Uri.fromFile(mTemp)
                tempUris[1] = Uri.fromFile(mTempThumb)
                // The dialog stays up until an UpdateMyInfoResultEvent arrives.
                createProgressDialog()
                // The user is captured before the upload starts: the avatar callback puts the
                // returned URLs on my info and posts that instance as the user before the edit.
                val user = UserManager.getInstance().userMe.clone()
                AvatarUploadTask(context, tempUris,
                        object : AvatarUploadResultCallbackAdapter() {
                            override fun afterUpload(fullUrl: String?, thumbUrl: String?) {
                                super.afterUpload(fullUrl, thumbUrl)
                                AvatarUploadCallback(this@JCTFragment, user).apply {
                                    // Full URL first, thumb URL second; a null URL reaches the
                                    // callback as an empty string.
                                    onSuccess("numorder_1", fullUrl.orEmpty())
                                    onSuccess("numorder_2", thumbUrl.orEmpty())
                                }
                            }
                        }).exec()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts until onDestroy, so events can arrive while the view is gone;
        // handlers check view before redrawing.
        EventBusHelper.register(this)
    }

    override fun onCreateViewAfterViewStubInflated(viewStubInflated: View?) {
        initRV()
        // initRV runs first so the adapter exists before the presenter can deliver apps.
        presenter = JctPresenterImpl(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The dialog closes first on every event, even a null one, so a failed upload never leaves it
     * showing.
     */
    fun onEventMainThread(event: UpdateMyInfoResultEvent?) {
        closeProgressDialog()
        if (event == null) {
            return
        }
        val code = event.code
        if (event.isSuccess) {
            val user = UserManager.getInstance().userMe
            if (null == user) {
                Logger.w(TAG, "user is null cancel")
                return
            }
            val response: Akeychat.UserPublicSetResponse = event.response
            // The server's version code is stored on userMe and recorded with SyncManager under
            // my_public_info, so sync treats this version as already current.
            user.versionCode = response.versioncode
            // Registers the thumb URL together with the full URL so that AvatarManager can match
            // them later.
            AvatarManager.getInstance().addIntoMap(user.headImgThumb, user.headImg)
            UserManager.getInstance().userMe = user
            SyncManager.getSingleton().updateSyncInfo("my_public_info", user.versionCode)
            // The card is redrawn only while the view exists, because refreshMyInfoView calls
            // requireView.
            if (view != null) refreshMyInfoView()
        } else {
            when (code) {
                // Code 1 shows the avatar-specific failure toast; any other code shows the general
                // profile failure.
                1 -> EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(getString(R.string.update_avatar_fail)))
                else -> EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(getString(R.string.update_user_me_fail)))
            }
        }
    }

    /** My profile saved after the avatar callback's update: the card shows the new avatar. */
    fun onEventMainThread(event: UserUpdateResultEvent) {
        // The view check guards refreshMyInfoView's requireView calls against events that arrive
        // after the view is destroyed.
        if (event.success && view != null) refreshMyInfoView()
    }

    @SuppressLint("CheckResult")
    fun openFlutterPage(route: String) {
        // The session map is changed in place with the access token and pin, null values becoming
        // empty strings, and then travels whole under PARAMS next to the route.
        AppConfigManager.getInstance().getLoginInfo(AppConfigManager.getInstance().jctPin)
                .map(ToMapFunction)
                .map {
                    val bundle = Bundle()
                    bundle.putString(JCTFragmentEntry.ROUTE_URL, route)
                    it[JCTFragmentEntry.TOKEN] = AppConfigManager.getInstance().accessToken ?: ""
                    it[JCTFragmentEntry.PIN] = AppConfigManager.getInstance().jctPin ?: ""
                    bundle.putSerializable(JCTFragmentEntry.BUNDLE, java.io.Serializable::class.toString())
                    bundle.putSerializable(JCTFragmentEntry.KEY_CONFIG, true)
                    // The cast needs the map built by ToMapFunction to be Serializable; if it is
                    // not, the error handler runs and nothing is pushed.
                    bundle.putSerializable(JCTFragmentEntry.PARAMS, it as java.io.Serializable)
                    bundle
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Routes equal to UserCenter.PATH or WalletHomePage.PATH are pushed to their
                    // own page, and every other route goes to JCTFragmentEntry.PATH, which reads
                    // the route from ROUTE_URL. For example, a WalletHomePage.PATH route goes
                    // straight to that page.
                    val path = when (route) {
                        UserCenter.PATH -> {
                            UserCenter.PATH
                        }
                        WalletHomePage.PATH -> {
                            WalletHomePage.PATH
                        }
                        else -> {
                            JCTFragmentEntry.PATH
                        }
                    }

                    RouterHelper.shared.push(path, it)
                }, { e ->
                    e.message
                })
    }

    override fun refreshJCTApps(list: List<JCTApp>) {
        // The list is passed on only once initRV has created the adapter.
        jctAppsAdapter?.refreshApps(list)
    }

    fun selector(p: JCTApp): Int {
        return p.priority
    }

    override fun afterSecurityChanged() {
    }

    companion object
}
