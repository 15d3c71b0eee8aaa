package ak.im.ui.activity

import ak.im.utils.ActivityUtils
import ak.im.utils.Logger
import ak.rx.BaseObserver

import android.Manifest

import com.tbruyelle.rxpermissions2.Permission

/**
 * The answers to the launcher's permission requests, one at a time: without storage the user is
 * told what the app cannot do.
 */
class RequestPermissionsObserver(private val activity: AKeyLauncherActivity) : BaseObserver<Permission>() {
    override fun onNext(permission: Permission) {
        Logger.i("AKeyLauncherActivity", "permission:$permission")
        if (!permission.granted && Manifest.permission.WRITE_EXTERNAL_STORAGE == permission.name) {
            ActivityUtils.handleStorageDenied(activity.iBaseActivity)
        }
    }
}
