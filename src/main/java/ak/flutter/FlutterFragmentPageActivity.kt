/*
 * Hosts a Flutter Boost page in an Android activity, which picks the page by a string extra and
 * passes selected bundle entries as page parameters. onCreate builds the base-activity helper
 * before calling super.onCreate, and reads the bundle extra after it. Plugin registration wires
 * the logger and native-utils channels to the Boost view and gives the file picker its parent
 * activity. Activity results go to the helper as well, and a successful passcode result starts an
 * update call behind a wait dialog.
 */
package ak.flutter

import ak.common.StringRes
import ak.common.util.GsonUtil
import app.im.module.FlutterExtraParams
import ak.im.sdk.manager.UserManager as IqUtil
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityDelegate
import ak.im.ui.activity.IBaseActivityImpl
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.mr.flutter.plugin.filepicker.FilePickerPlugin
import com.taobao.idlefish.flutterboost.containers.BoostFlutterActivity
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugins.GeneratedPluginRegistrant
import java.lang.ref.WeakReference

class FlutterFragmentPageActivity : BoostFlutterActivity(), IBaseActivityDelegate {
    /**
     * Assigned in onCreate, so any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var iBaseActivityDelegate: IBaseActivityImpl

    override fun getIBaseActivity(): IBaseActivity = iBaseActivityDelegate

    /**
     * FlutterRouter uses these keys to put extras, and the private setters keep them fixed outside
     * this class.
     */
    companion object {
        var FLUTTER_FRAGMENT_EXTRA: String = "flutter_fragment_extra"
            private set
        var FLUTTER_BUNDLE_EXTRA: String = "flutter_bundle_extra"
            private set
    }

    private var bundle: Bundle? = null

    /**
     * The bundle stays null when the intent carries no bundle extra.
     */
    private fun readIntentExtras() {
        val fragmentExtra = intent.getStringExtra(FLUTTER_FRAGMENT_EXTRA)
        bundle = intent.getBundleExtra(FLUTTER_BUNDLE_EXTRA)
    }

    /**
     * The container name is the whole URL that the router put in the intent, or an empty string
     * when the extra is missing.
     */
    override fun getContainerName(): String {
        val fragmentExtra = intent.getStringExtra(FLUTTER_FRAGMENT_EXTRA)
        return fragmentExtra ?: ""
    }

    /**
     * Copies only the four known keys and leaves out missing ones rather than storing nulls. If
     * this runs before readIntentExtras, the bundle is still null and the map is empty.
     */
    override fun getContainerParams(): MutableMap<*, *> {
        val params = HashMap<String, Any>()
        bundle?.getString("generalKey")?.let {
            params["generalKey"] = it
        }
        bundle?.getString("userInfoKey")?.let {
            params["userInfoKey"] = it
        }
        bundle?.getString("baseUrlKey")?.let {
            params["baseUrlKey"] = it
        }
        // The parcelable is turned into a Gson JSON string, so every value in the map is a String.
        bundle?.getParcelable<FlutterExtraParams>("extraParamsKey")?.let {
            val json = GsonUtil.akGson().toJson(it)
            params["extraParamsKey"] = json
        }
        return params
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        iBaseActivityDelegate.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            // Requires request code 46 and non-null data. The helper is passed as a weak
            // reference, so the update call does not hold it strongly.
            if (requestCode == 46 && data != null) {
                val psw = data.getStringExtra("passcode")
                iBaseActivityDelegate.showPGDialog(StringRes.please_wait)
                IqUtil.getInstance().updateJctCA(WeakReference(iBaseActivityDelegate), psw)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so the helper exists for any callback made during setup.
        iBaseActivityDelegate = IBaseActivityImpl(this)
        super.onCreate(savedInstanceState)
        // The statusBarColor setter needs API 21 or higher.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.TRANSPARENT
        }
        readIntentExtras()
    }

    override fun onRegisterPlugins(registry: PluginRegistry?) {
        FlutterLogger.registerLogger(boostFlutterView)
        NativeUtilsChannel.registerLogger(boostFlutterView)
        FilePickerPlugin.setParentActivity(this)
        GeneratedPluginRegistrant.registerWith(registry, FilePickerRegistrant(registry))
    }
}
