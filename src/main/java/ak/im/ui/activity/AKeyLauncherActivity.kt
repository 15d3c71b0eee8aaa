/*
 * Runs the launcher screen. On creation it picks one of these paths: guide pages, automatic login
 * with stored or intent-supplied credentials, the manual login form, or a network or storage error
 * state. Input checks and the login itself go to an IManualLoginPresenter, which reports back
 * through the IManualLoginView methods here. EventBus events and network-change callbacks feed
 * results back in, and most of them lead into normalOperation or tryEnterMainActivity. On success
 * it starts MainActivity, passes purposeIntent along, and finishes. onCreate must call initView
 * before anything else uses loginPresenter, because most callers dereference it with !!.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import ak.event.AKIntentPurposeEvent
import ak.group.event.ChooseEnterpriseEvent
import ak.group.event.DownloadProgressEvent
import ak.group.event.LoadLocalDataSuccessEvent
import ak.group.event.LoginEvent
import ak.event.NewAppVersionEvent
import ak.group.event.ToastEventFactory
import ak.extension.ViewUtils
import ak.flutter.FlutterRouter
import ak.common.AppConstants
import ak.common.AppContext
import ak.im.BuildConfig
import ak.im.R
import ak.im.helper.NetworkUtils
import ak.im.helper.PasswordSwitchHelper
import ak.im.listener.NetChangedCallback
import ak.im.listener.PhoneNumberTextChangeListener
import ak.im.modules.launch.LaunchModeEnum
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.XmppSessionManager as ConnectionHolder
import ak.im.sdk.manager.EnterpriseManager
import ak.im.sdk.manager.IntentManager
import ak.im.sdk.manager.NetworkChangeNotifier
import ak.im.ui.view.AkeyRelativeRootLayout
import ak.im.ui.view.AppGuideViewPagerAdapter
import ak.im.ui.view.APKDownloadingDialog
import ak.im.ui.view.intfer.IManualLoginView
import ak.im.utils.ActivityUtils
import ak.im.utils.AttachmentDownloader
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger
import ak.im.utils.StringUtils
import ak.presenter.IManualLoginPresenter
import app.presenter.impl.ManualLoginPresenter
import ak.push.PushHandler
import im.smack.LoginResultEvent
import ak.view.AKeyDialog

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Schedulers.io

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_akey_launcher.*

@SuppressLint("HandlerLeak")
class AKeyLauncherActivity : OldActivity(), IManualLoginView, NetChangedCallback {
    // Read from the "enter_main_activity_purpose_key" extra in onCreate, or replaced by an
    // AKIntentPurposeEvent aimed at this class. switchToMainActivity copies its action and
    // forwards it unchanged.
    private var purposeIntent: Intent? = null

    // Created once in initView; nearly every later use dereferences it with !!, so nothing may
    // touch it before initView has run.
    internal var loginPresenter: IManualLoginPresenter? = null

    // Created on the first NewAppVersionEvent that is not a manual check, then reused for download
    // progress and dismissed in onDestroy.
    private var updateDialog: APKDownloadingDialog? = null

    // One dialog instance shared by showLoginResultDialog and showUpgradeHintDialog. Its dismiss
    // listener (and the upgrade exit button) are fixed by whichever method creates it first.
    private var loginResultDialog: AKeyDialog? = null
    // Set in onCreate from AKApplication. While true and guide images exist, normalOperation
    // returns without logging in; initGuideView resets it to false when there are no images.
    internal var needShowGuideView = false

    // Inflated from guideStub only when there is at least one guide image; tryEnterMainActivity
    // will not leave this screen while it is visible.
    internal var guideView: AkeyRelativeRootLayout? = null

    internal var indicatorView: TextView? = null


    // data for guide view
    private var guideAdapter: AppGuideViewPagerAdapter? = null

    // Created on the first selectLoginCategory and bound to accountInput; it is removed on every
    // category switch and re-added only for category 1, so it is never attached twice.
    private var phoneNumberWatcher: PhoneNumberTextChangeListener? = null

    // When true, showLogoLayout does nothing and the auto-login view hides logo and slogan. Both
    // refresh methods set it false when their URL is null or empty.
    internal var useConfigedBG = false

    // One full-screen ImageView is built per resource id; an empty array skips the guide entirely.
    internal var guideImages: IntArray = BuildConfig.GUIDE_RES_ID
    // PIN returned by the scan page (request 46); it is also saved to config and handed to the
    // presenter through obtainPin.
    var inputPin = ""

    // Only NO_SERVER_INFO and AUTO_LOGIN change the view; any other mode is just logged as an
    // error.
    internal fun handleLaunchMode(lme: LaunchModeEnum) {
        when (lme) {
            LaunchModeEnum.NO_SERVER_INFO -> showNoServerInfoMode()
            LaunchModeEnum.AUTO_LOGIN -> showAutoLoginModeView()
            else -> Logger.e(TAG, "the current launch Mode not exits! currentMode " + lme)
        }
    }


    // Passes the current server's JCT base URL under "baseUrlKey" so the Flutter page can build
    // its requests from it.
    private fun openFlutterPage(route: String) {
        val b = Bundle()
        val serverInfo = AppConfigManager.getInstance().server
        val baseJCTUrl = serverInfo.getmJCTBaseUrl()
        b.putString("baseUrlKey", baseJCTUrl)
        FlutterRouter.openPageByUrl(context, route, b)
    }

    private fun displayFakeLoginSignUp() {
        ViewUtils.visible(fakeLogin)
        ViewUtils.visible(fakeSign)
    }

    // Runs the application's pre-exit work, finishes this activity, and only then asks the service
    // to stop.
    internal fun exitApp() {
        val app = (application as AKApplication)
        app.doPreparedWorkBeforeExit(2, null)
        finish()
        AppContext.sendStopService(false, false, true)
    }

    // Trims control characters and spaces at both ends, then removes every inner space, e.g. " 123
    // 4567 " becomes "1234567".
    private val trimmedAccount: String
        get() {
            val account = accountInput.text.toString()
            return account.trim { it <= ' ' }.replace(" ", "")
        }

    internal fun openSignUpPage() {
        this.openFlutterPage("aKeyChat://flutter/SignUpEntrancePage")
    }

    private fun hideServerSelectIcon() {
        ViewUtils.gone(serverSelectIcon)
    }

    private fun hideFakeLoginSignUp() {
        ViewUtils.gone(fakeLogin)
        ViewUtils.gone(fakeSign)
    }

    private fun hideLogoSlogan() {
        ViewUtils.gone(logoLayout)
        ViewUtils.gone(sloganTV)
    }


    // Wires every click, key, touch and keyboard listener and fills the account field from stored
    // config. It also starts server discovery when no enterprise is configured. The presenter is
    // created here first, because selectLoginCategory and the account restore below read its
    // loginCategory.
    private fun initView() {
        if (loginPresenter == null) {
            loginPresenter = ManualLoginPresenter(this, iBaseActivity)
        }
        loginX.text = getString(R.string.login_x, getString(R.string.app_name))
        val serverSelectClickListener = ServerSelectClickListener(this)
        serverSelectIcon.setOnClickListener(serverSelectClickListener)

        realLoginWithCA.setOnClickListener(CaLoginClickListener(this))
        ViewUtils.visible(realLoginWithCA)

        realLogin.text = getString(R.string.jct_normal_login)

        val categoryClickListener = LoginCategoryClickListener(this)

        loginCategorySelect?.setOnClickListener(categoryClickListener)

        passwordInput.setOnKeyListener(PasswordKeyListener(this))

        PasswordSwitchHelper.addClickListenerForPasswordSwitch(passwordInput, displayHideSwitch)

        countryCodeTV.setOnClickListener(CountryCodeClickListener(this))

        realLogin.setOnClickListener(RealLoginClickListener(this))

        forgetPassword.setOnClickListener(ForgetPasswordClickListener(this))

        hideServerSelectIcon()
        // Mutable holder shared with LoginXTouchListener so the listener can keep a value across
        // separate touch events; it starts as null.
        val bTouchBegin = Ref.ObjectRef<String?>()
        bTouchBegin.element = null

        findViewById<View>(R.id.loginX)!!.setOnTouchListener(LoginXTouchListener(this, bTouchBegin));
        val cfg = AppConfigManager.getInstance().getmEnterpriseCfg()

        // Discovery runs on the IO scheduler, its result is mapped by DiscoverMapper and handed to
        // DiscoverObserver on the main thread, and the subscription's disposal is bound through
        // bindAutoDispose.
        if (cfg.currentEnterpriseInfo == null) {
            AppConfigManager.getInstance().startDiscover("203.0.113.12", false,false)
                    .map(DiscoverMapper())
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe(DiscoverObserver("203.0.113.12"))
        }

        loginPresenter!!.selectLoginCategory(AppConfigManager.getInstance().loginCategory)

        val countryCode = AppConfigManager.getInstance().countryCode
        setCountryCode(countryCode)
        // Undoes getLoginKey's phone formatting for the prefill. For country 86 the stored phone
        // is used as is; otherwise the "00"+code text is removed, e.g. code "44" and stored
        // "0044123456" gives "123456". Category 2 shows the stored loginKey. Nothing is prefilled
        // when no username is stored.
        var backAccount: String? = null
        if (AppConfigManager.getInstance().username != null) {
            // category 1 is login with phone number
            if (loginPresenter!!.loginCategory == 1) {
                if ("86" == AppConfigManager.getInstance().countryCode)
                    backAccount = AppConfigManager.getInstance().phone
                else {
                    backAccount = AppConfigManager.getInstance().phone
                    if (backAccount != null)
                        backAccount = backAccount.replace("00$countryCode", "")
                }
            } else {
                backAccount = AppConfigManager.getInstance().loginKey
            }
        }
        accountInput?.setText(backAccount)
        // Puts the cursor after the restored account so typing continues at the end.
        if (!TextUtils.isEmpty(backAccount)) {
            accountInput?.setSelection(accountInput.text.length)
        }
        fakeLogin.setOnClickListener(FakeLoginClickListener(this))
        fakeSign.setOnClickListener(FakeSignClickListener(this))
        gotoSignUp.setOnClickListener(GotoSignUpClickListener(this))
        iBaseActivity.registerSoftKeyboardListener(SoftKeyboardListener(this))
        loginPresenter?.selectLoginCategory(2)

    }

    private fun hideSloganAndFakeLogin() {
        hideLogoSlogan()
        hideFakeLoginSignUp()
    }

    // Records the current version code as the old app version before checking images, so it is
    // saved even when no guide is shown.
    private fun initGuideView() {
        val length = guideImages.size
        AppConfigManager.getInstance().setmOldAppVersion(AKApplication.getAppVersionCode())
        if (length < 1) {
            needShowGuideView = false
            Logger.w(TAG, "there is nothing guide image do not show image")
            return
        }

        // The stub is inflated only here, and only when there is at least one image.
        guideView = findViewById<ViewStub>(R.id.guideStub)!!.inflate() as AkeyRelativeRootLayout
        guideView?.consumeTouchEvent(true)
        indicatorView = findViewById(R.id.app_bottom_indicator)
        val apkPath = application.packageResourcePath
        Logger.i(TAG, "we get installed apk path:$apkPath")
        val viewList = ArrayList<ImageView>(length)
        for (i in 0 until length) {
            val image = ImageView(this)
            image.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.FIT_XY
            image.setImageResource(guideImages[i])
            viewList.add(image)
        }
        guideAdapter = AppGuideViewPagerAdapter(viewList)
        guidePager.adapter = guideAdapter
        guidePager.addOnPageChangeListener(GuidePageChangeListener(this))
    }

    // Only RESULT_OK results with non-null data are handled: 25 carries a chosen country code and
    // 46 a scanned passcode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // country code chosen
                25 -> if (data != null) {
                    // The code is persisted before it is displayed, so getCountryCode and
                    // getLoginKey see the new value at once.
                    val countryCode = data.getStringExtra("countryNumber")!!
                    AppConfigManager.getInstance().countryCode = countryCode
                    setCountryCode(countryCode)
                }
                // passcode returned from the scan page
                46 -> if (data != null) {
                    // The PIN is kept in the field for obtainPin and also saved to config.
                    // PinMapper then processes it on the IO scheduler, and PinSuccessConsumer or
                    // PinErrorConsumer receives the result on the main thread.
                    inputPin = data.getStringExtra("passcode")!!
                    AppConfigManager.getInstance().setJctPin(inputPin)
                    Observable.just(inputPin)
                            .map(PinMapper(this))
                            .subscribeOn(io())
                            .observeOn(mainThread())
                            .subscribe(PinSuccessConsumer(this), PinErrorConsumer(this))
                }
            }
        }
    }

    // While a configured background is in use the logo stays hidden, so callers can call this
    // without checking useConfigedBG themselves.
    private fun showLogoLayout() {
        if (useConfigedBG) {
            Logger.w(TAG, "use config bg dot display logo layout")
            return
        }
        ViewUtils.visible(logoLayout)
    }

    private fun showSlogan() {
        ViewUtils.visible(sloganTV)
    }

    // With no login-page URL (null or empty) it falls back to the bundled manual-login drawable
    // and hides logo and slogan. Otherwise LoginPageUrlMapper processes the URL off the main
    // thread and the subscriber or error handler applies the result.
    private fun refreshLoginBG() {
        val loginPageUrl = AppConfigManager.getInstance().server?.loginPageUrl

        if (loginPageUrl.isNullOrEmpty()) {
            useConfigedBG = false
            ViewUtils.gone(logoLayout)
            ViewUtils.gone(sloganTV)
            launcherBG.setImageResource(R.drawable.bg_manual_login)
            return
        }

        Flowable.just(loginPageUrl)
                .map(LoginPageUrlMapper(this@AKeyLauncherActivity))
                .subscribeOn(io())
                .observeOn(mainThread())
                .`as`(bindAutoDispose())
                .subscribe(LoginPageSubscriber(this@AKeyLauncherActivity), LoginPageErrorHandler(this@AKeyLauncherActivity))

    }

    // The fallback first hides logo and slogan and then shows them again; since useConfigedBG was
    // just set false, showLogoLayout really displays the logo. onCreate calls this only when the
    // stored server is effective.
    private fun refreshSplashBG() {
        val startupPageUrl = AppConfigManager.getInstance().server?.startupPageUrl

        if (startupPageUrl.isNullOrEmpty()) {
            useConfigedBG = false
            ViewUtils.gone(logoLayout)
            ViewUtils.gone(sloganTV)
            showLogoLayout()
            showSlogan()
            launcherBG.setImageResource(R.drawable.bg_launcher)
            return
        }

        Flowable.just(startupPageUrl)
                .map(StartupPageUrlMapper(this@AKeyLauncherActivity))
                .subscribeOn(io())
                .observeOn(mainThread())
                .`as`(bindAutoDispose())
                .subscribe(StartupPageSubscriber(this@AKeyLauncherActivity), StartupPageErrorHandler)
    }

    // Hides the login form, fake buttons and error hint and shows the progress animation; logo and
    // slogan appear only when no configured background is set.
    private fun showAutoLoginModeView() {
        if (useConfigedBG) {
            hideLogoSlogan()
        } else {
            showLogoLayout()
            showSlogan()
        }
        hideFakeLoginSignUp()
        ViewUtils.gone(loginLayout)
        ViewUtils.gone(errorStateHint)
        displayLoginAnimation()
    }

    // Shown when no storage path is available (checkSdcard); the login form and fake buttons are
    // hidden so only the message remains.
    private fun showErrorSDCardView() {
        showLogoLayout()
        showSlogan()
        ViewUtils.visible(errorStateHint)
        errorStateHint.text = resources.getString(R.string.have_not_accessiable_sdcard)
        hideFakeLoginSignUp()
        hideLoginView()
    }

    // Does nothing while the guide view is on screen. Otherwise switchToMainActivity finishes this
    // activity, and the login form and animation are then hidden.
    internal fun tryEnterMainActivity() {
        if (guideView != null && guideView!!.visibility == View.VISIBLE) {
            Logger.w(TAG, "guide view is visible do not intent to main activity")
            return
        }
        switchToMainActivity()
        hideLoginView()
        hideLoginAnimation()
    }

    // Offers the fake login and sign-up buttons plus the server-select icon so the user can pick a
    // server first.
    private fun showNoServerInfoMode() {
        showLogoLayout()
        showSlogan()
        displayFakeLoginSignUp()
        ViewUtils.visible(serverSelectIcon)
    }

    // Each of the two permissions is reported separately to RequestPermissionsObserver, and
    // disposal is bound through bindAutoDispose.
    private fun requestPermissions() {

        iBaseActivity.rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .`as`(bindAutoDispose())
                .subscribe(RequestPermissionsObserver(this));
    }

    // View.post queues DeferredInitRunnable on the main thread's message queue, so it runs after
    // onCreate has returned.
    private fun scheduleDeferredInit() {
        fakeLogin.post(DeferredInitRunnable(this))
    }

    // Starts MainActivity, copies purposeIntent's action into that intent and passes purposeIntent
    // itself as an extra (null when absent). overridePendingTransition(0, 0) turns off the
    // transition animation, and finish() removes the launcher.
    private fun switchToMainActivity() {
        val intentMain = Intent(applicationContext, MainActivity::class.java)

        Logger.w(TAG, "check our purpose:$purposeIntent")
        if (purposeIntent != null) {
            // 将目的Intent提取
            intentMain.action = purposeIntent!!.action
        }

        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intentMain.putExtra("enter_main_activity_purpose_key", purposeIntent as Parcelable?)
        startActivity(intentMain)
        overridePendingTransition(0, 0)
        finish()
    }


    override fun clearPwd() {
        passwordInput?.setText(null)
    }

    // Opens the QR scanner with the request tag "scan_server".
    fun clickScan(view: View) {
        ActivityUtils.startQRCodeScanActivity(iBaseActivity, "scan_server")
    }

    // Locks every login control while a manual login runs (see refreshViewWhenStartLogin);
    // enableLoginView restores the same set of controls.
    override fun disableLoginView() {
        serverSelectIcon.isEnabled = (false)
        accountInput.isEnabled = (false)
        passwordInput.isEnabled = (false)
        realLogin.isEnabled = (false)
        forgetPassword.isEnabled = (false)
        gotoSignUp.isEnabled = (false)
        displayHideSwitch.isEnabled = (false)
        loginCategorySelect.isEnabled = (false)
    }

    override fun dismissLoginResultDialog() {
        loginResultDialog?.dismiss()
    }

    override fun displayLoginAnimation() {
        ViewUtils.visible(loginAnim)
    }

    // Re-applies the presenter's current category, shows the form and refreshes the background.
    // The forgot-password link is hidden only when the server supports SMS and a login is already
    // in progress. Sign-up is visible only when the server allows registering users.
    override fun displayLoginView() {
        selectLoginCategory(loginPresenter!!.loginCategory)
        ViewUtils.visible(loginLayout)
        refreshLoginBG()
        hideSloganAndFakeLogin()
        ViewUtils.gone(errorStateHint)
        if (AppConfigManager.isSupportSmsService()) {
            if (!ConnectionHolder.getInstance().isDoLogin) {
                ViewUtils.visible(forgetPassword)
            } else {
                ViewUtils.gone(forgetPassword)
            }
        } else {
            ViewUtils.visible(forgetPassword)
        }

        gotoSignUp.visibility = if (AppConfigManager.isSupportRegisterUser()) View.VISIBLE else View.GONE


        Logger.i(TAG, "server isSupportRegisterUser:" + AppConfigManager.isSupportRegisterUser())
    }

    // Always false, because this screen has no separate login-success view.
    override fun isLoginSuccessViewVisible(): Boolean {
        return false
    }

    override fun enableLoginView() {
        serverSelectIcon.isEnabled = (true)
        accountInput.isEnabled = (true)
        passwordInput.isEnabled = (true)
        realLogin.isEnabled = (true)
        forgetPassword.isEnabled = (true)
        gotoSignUp.isEnabled = (true)
        displayHideSwitch.isEnabled = (true)
        loginCategorySelect.isEnabled = (true)
    }

    override fun getCountryCode(): String {
        return AppConfigManager.getInstance().countryCode
    }

    override fun getCountryName(): String {
        return AKApplication.getCountryName(AppConfigManager.getInstance().countryCode)
    }

    // Category 1 (phone) returns the bare number for country 86 and "00"+code+number otherwise,
    // e.g. code "44" and input "123 456" gives "0044123456". Category 2 returns the trimmed
    // account. Any other category returns null after a warning.
    override fun getLoginKey(): String? {
        var loginKey: String? = null
        when (loginPresenter!!.loginCategory) {
            1 -> {
                val countryCode = AppConfigManager.getInstance().countryCode
                loginKey = if ("86" == countryCode) {
                    trimmedAccount
                } else {
                    "00$countryCode$trimmedAccount"
                }
            }
            2 -> loginKey = trimmedAccount
            else -> Logger.w(TAG, "unsupported  login type")
        }
        return loginKey
    }

    // Only leading and trailing whitespace is removed; unlike the account, inner spaces stay in
    // the password.
    override fun getPassword(): String {
        val originPWD = passwordInput.text.toString()
        return originPWD.trim { it <= ' ' }
    }

    override fun hideLoginAnimation() {
        ViewUtils.gone(loginAnim)
    }

    override fun hideLoginView() {
        ViewUtils.gone(loginLayout)
    }

    // Decides what happens after launch, after a network change and after a server is chosen:
    // error view, guide, manual form, or automatic login.
    fun normalOperation() {
        // Without a physical network it shows the error view and stops; onChange calls this method
        // again when connectivity changes.
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            refreshViewWhenNetError()
            return
        }
        val isComplete = AKApplication.isAppHadLogin()
        Logger.w(TAG, "is complete $isComplete ")
        // While the guide is pending, login is postponed entirely.
        if (needShowGuideView && guideImages.isNotEmpty()) {
            Logger.w(TAG, "show guide view")
            return
        }
        AppConfigManager.getInstance().saveLoginConfig()
        val userName = AppConfigManager.getInstance().username
        val password = AppConfigManager.getInstance().password
        val isAccountNull = TextUtils.isEmpty(userName)
        val isPasswordNull = TextUtils.isEmpty(password)
        val armTotpAccount = AppConfigManager.getInstance().getmUserNameFromIntent()
        val armTotpPassword = AppConfigManager.getInstance().getmPasswordFromIntent()
        // Credentials can come from two places: those stored from an earlier login, or the
        // username and password extras that onCreate copied from the launching intent.
        val isUserInfoExist = !isAccountNull && !isPasswordNull
        val isArmTotpPwdExist = !TextUtils.isEmpty(armTotpAccount) && !TextUtils.isEmpty(armTotpPassword)

        // With neither set of credentials the user must log in manually, so the form is shown and
        // startCheck runs.
        if (!isUserInfoExist && !isArmTotpPwdExist) {
            Logger.i(TAG, "start splash, no user")
            ViewUtils.gone(errorStateHint)

            EnterpriseManager.getInstance().currentEnterpriseInfo

            hideSloganAndFakeLogin()
            displayLoginView()
            startCheck()
        } else {
            Logger.i(TAG, "start login automatically,userName is :$userName")
            // A login already in progress in the session manager is not started twice; only the
            // auto-login view is shown.
            if (ConnectionHolder.getInstance().isDoLogin) {
                Logger.w(TAG, "is login do not login again")
                handleLaunchMode(LaunchModeEnum.AUTO_LOGIN)
                return
            }
            // A stored password flagged as invalid falls back to the manual form with the password
            // cleared, unless intent credentials can be used instead.
            if (AppConfigManager.getInstance().isPwdInvalid && !isArmTotpPwdExist) {
                Logger.i(TAG, "is gass or invalid pwd")
                displayLoginView()
                clearPwd()
                return
            }
            // this will be trigger only when network succeed
            if (loginPresenter!!.loginCategory == 1) {
                val phoneNumber = AppConfigManager.getInstance().phone
                accountInput.setText(phoneNumber)
            } else {
                accountInput.setText(loginPresenter!!.loginKey)
            }

            // 提前清理掉原本的提示信息
            ViewUtils.gone(errorStateHint)

            // Stored credentials take precedence; the intent credentials below are reached only
            // when the stored ones are incomplete.
            if (isUserInfoExist) {
                loginPresenter!!.startLogin("normal_auto_login")
                return
            }

            // Intent credentials are used only when a server is known; without one, the no-server
            // view asks the user to pick one.
            val currentEnterpriseInfo = EnterpriseManager.getInstance().currentEnterpriseInfo

            // 判断服务器信息是否存在
            if (currentEnterpriseInfo == null) {
                Logger.i(TAG, "info is null")
                handleLaunchMode(LaunchModeEnum.NO_SERVER_INFO)
                return
            }

            // The intent credentials are typed into the fields and category 2 is forced, so
            // getLoginKey returns the trimmed account. Login then starts with type "AnyOffice".
            hideFakeLoginSignUp()
            accountInput.setText(armTotpAccount)
            passwordInput.setText(armTotpPassword)
            loginPresenter?.selectLoginCategory(2)
            loginPresenter?.startLogin("AnyOffice")
        }
    }

    override fun obtainPin(): String {
        return inputPin
    }

    // Network changes re-run the launch decision only when a storage path is available.
    override fun onChange() {
        Logger.i(TAG, "net changed")
        if (checkSdcard()) {
            normalOperation()
        } else {
            Logger.w(TAG, "error sd-card")
        }
    }

    @SuppressLint("CheckResult")
    public override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        iBaseActivity.requestFullScreenAndLayoutStable(false)

        ActivityUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.appStartTime, "from application init and launcher create start")
        mainActivityCreateTime = System.currentTimeMillis()
        NetworkChangeNotifier.getInstance().registerNetChangedCallBack(this)
        setContentView(R.layout.activity_akey_launcher)

        // A purpose stored here is forwarded by switchToMainActivity and may later be replaced by
        // an AKIntentPurposeEvent.
        purposeIntent = intent.getParcelableExtra("enter_main_activity_purpose_key")
        IntentManager.getSingleton().handleHuaWeiPushEvent(applicationContext, intent.getStringExtra("pushdata"))

        val messageType = intent.getStringExtra("asim_message_type")
        val messageBody = intent.getStringExtra("asim_message_body")
        PushHandler.getInstance().handleOppoPushEvent(this@AKeyLauncherActivity, messageType, messageBody)
        // credentials handed over by another app (AnyOffice) log in when none are stored
        intent.getStringExtra("username")?.let { AppConfigManager.getInstance().setmUserNameFromIntent(it) }
        intent.getStringExtra("password")?.let { AppConfigManager.getInstance().setmPasswordFromIntent(it) }
        // The intent is logged from a copy with the "password" extra removed, so the password
        // never reaches the log.
        Logger.i(TAG, "intent_main :" + intent + ",purpose:" + purposeIntent + ",this:" + this.hashCode()
                + ",getintent:" + Intent(intent).apply { removeExtra("password") }.toUri(Intent.URI_INTENT_SCHEME))
        val server = AppConfigManager.getInstance().server
        if (server?.isEffective == true) {
            refreshSplashBG()
        }
        // 初始化视图
        initView()
        // Must be set before normalOperation, which returns early while a guide is pending.
        needShowGuideView = AKApplication.isNeedShowGuideView()
        if (needShowGuideView) {
            initGuideView()
        }
        if (AKApplication.isAppHadLogin()) {
            tryEnterMainActivity()
        }
        // Registered only after initView, so event handlers that use loginPresenter find it
        // already created.
        EventBusHelper.register(this)
        ActivityUtils.checkTimeDiff(System.currentTimeMillis() - AKApplication.appStartTime, "from application init and launcher create over")

        normalOperation()

        requestPermissions()

        scheduleDeferredInit()

    }


    // Releases everything onCreate registered or created: the EventBus subscription, the network
    // callback, the presenter and any update dialog.
    public override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        NetworkChangeNotifier.getInstance().unregisterNetChangedCallBack(this)
        loginPresenter!!.destroy()
        updateDialog?.dismissAll()
    }

    fun onEventMainThread(event: LoadLocalDataSuccessEvent) {
        handleLoadLocalDataSuccess(event)
    }

    // Back leaves the whole application through exitApp instead of only closing this screen, and
    // the event is consumed.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.i("TAG", "key code back")
            exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // On success the form and animation are hidden; moving on to MainActivity happens separately
    // through tryEnterMainActivity.
    override fun refreshViewWhenLoginSuccess() {
        hideLoginView()
        hideLoginAnimation()
    }

    override fun refreshViewWhenNetError() {
        showLogoLayout()
        showSlogan()
        ViewUtils.visible(errorStateHint)
        errorStateHint.text = resources.getString(R.string.have_not_accessiable_network)
        hideFakeLoginSignUp()
        hideLoginView()
    }

    // Auto login switches to the splash-like auto-login layout. Manual login keeps the form but
    // locks it, closes the soft keyboard and shows the animation.
    override fun refreshViewWhenStartLogin(isAutoLogin: Boolean) {
        if (isAutoLogin) {
            handleLaunchMode(LaunchModeEnum.AUTO_LOGIN)
        } else {
            disableLoginView()
            iBaseActivity.closeInput()
            displayLoginAnimation()
        }
    }

    // Category 1 is phone entry: numeric input, the phone watcher, and the country code with its
    // divider. Any other value is account entry: text input 20 ems wide, without the country code.
    // The category selector is hidden in both cases.
    override fun selectLoginCategory(category: Int) {
        if (phoneNumberWatcher == null) {
            phoneNumberWatcher = PhoneNumberTextChangeListener(accountInput)
        }
        phoneNumberWatcher?.setmLoginType(1)
        ViewUtils.gone(loginCategorySelect)
        accountInput!!.removeTextChangedListener(phoneNumberWatcher)
        if (1 == category) {
            accountInput.setHint(R.string.input_username)
            accountInput.addTextChangedListener(phoneNumberWatcher)
            ViewUtils.visible(countryCodeTV)
            ViewUtils.visible(divider)
            accountInput.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT)
            accountInput.setEms(20)
            accountInput.setHint(R.string.pls_input_id)
            ViewUtils.gone(divider)
            ViewUtils.gone(countryCodeTV)
        }
    }

    // Shows the code with a plus sign, e.g. "44" becomes "+44".
    override fun setCountryCode(countryCode: String) {
        countryCodeTV!!.text = "+$countryCode"
    }

    // The dialog cannot be dismissed by touching outside it. LoginResultPositiveListener receives
    // the errorCode, so the button can react to the specific failure.
    override fun showLoginResultDialog(res: String, errorCode: Int) {
        // loginResultDialog is also built by showUpgradeHintDialog; each call sets the positive
        // button's action for its own result.
        if (loginResultDialog == null) {
            loginResultDialog = AKeyDialog(this)
            loginResultDialog?.setCanceledOnTouchOutside(false)
            loginResultDialog?.setOnDismissListener(LoginResultDismissListener(this))
        }
        loginResultDialog?.setPositiveButton(getString(R.string.ensure), LoginResultPositiveListener(this, errorCode))
        loginResultDialog?.setTitle(AKApplication.getAppName())
        loginResultDialog?.setMessage(res)
        loginResultDialog?.show()
    }

    override fun showNetworkUnavailable() {
        refreshViewWhenNetError()
    }

    override fun showToast(t: String) {
        iBaseActivity.showToast(t)
    }

    // The "exit" button and the upgrade dismiss listener are attached only if this method is the
    // one that creates the shared dialog; the positive action is replaced on every call.
    override fun showUpgradeHintDialog(res: String) {
        if (loginResultDialog == null) {
            loginResultDialog = AKeyDialog(this)
            loginResultDialog?.setCanceledOnTouchOutside(false)
            loginResultDialog?.setOnDismissListener(UpgradeDismissListener(this))
            loginResultDialog?.setNegativeButton(getString(R.string.exit), UpgradeNegativeListener(this))
        }
        loginResultDialog?.setPositiveButton(getString(R.string.ensure), UpgradePositiveListener(this))
        loginResultDialog?.setTitle(AKApplication.getAppName())
        loginResultDialog?.setMessage(res)
        loginResultDialog?.show()
    }

    // The background always refreshes for the newly chosen enterprise, but the launch decision
    // re-runs only when the event carries a server IP.
    fun onEventMainThread(event: ChooseEnterpriseEvent) {
        refreshLoginBG()
        if (event.mServerIp != null) {
            normalOperation()
        }
    }

    // A single placeholder item is expanded by StartCheckMapper on the IO scheduler, and
    // StartCheckObserver handles the result on the main thread.
    private fun startCheck() {
        Observable.just("start-check")
                .flatMap(StartCheckMapper(this))
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe(StartCheckObserver(this))
    }

    // Returns at once without server info. Automatic switching, or a manual login, goes straight
    // to MainActivity. Otherwise the animation stops and a tap on the background
    // (LauncherBgClickListener) finishes the switch.
    private fun handleLoadLocalDataSuccess(event: LoadLocalDataSuccessEvent) {
        Logger.i(TAG, "handle load local data success")
        val server = AppConfigManager.getInstance().server ?: return

        if (server.isAutoSwitchUI || "manual_login" == loginPresenter!!.loginType) {
            tryEnterMainActivity()
        } else {
            hideLoginAnimation()
            Logger.w(TAG, "you need switch ui manually")
            launcherBG.setOnClickListener(LauncherBgClickListener(this))
        }
    }

    // Manual-check events are ignored here. For any other type the dialog is created if needed and
    // given the check bean, but only AUTO_CHECK dismisses the progress dialog and shows it.
    fun onEventMainThread(event: NewAppVersionEvent) {
        Logger.i(TAG, "recv new app envent:")
        val eventType = event.eventType
        if (NewAppVersionEvent.MANUAL_CHECK == eventType) {
            Logger.w(TAG, "do not handle this event in here")
            return
        }
        if (updateDialog == null) {
            updateDialog = APKDownloadingDialog(iBaseActivity)
        }

        updateDialog?.setmCheckBean(event.checkBean)
        if (NewAppVersionEvent.AUTO_CHECK != event.eventType) {
            Logger.w(TAG, "only handle auto check event")
            return
        }
        iBaseActivity.dismissPGDialog()
        updateDialog?.init(false)
    }

    @SuppressLint("CheckResult")
    internal fun startLoginByType(loginType: String = "manual_login") {
        if (!loginPresenter!!.checkCellPhone()) {
            if (loginPresenter!!.loginCategory == 1) {
                iBaseActivity.showToast(R.string.phone_should_not_be_null)
            } else {
                iBaseActivity.showToast(R.string.account_name_should_not_be_null)
            }
            return
        }

        if (!loginPresenter!!.checkData()) {
            val toastEvent = ToastEventFactory.newToastEvent(StringUtils.getStrByResId(R.string.passwd_not_null))
            EventBusHelper.sendEvent(toastEvent)
            return
        }
        // For CA login CaPrepareMapper runs on the IO scheduler, and its consumers take over on
        // the main thread; the presenter's startLogin is not called on this path.
        if ("login_with_ca" == loginType) {
            Flowable.just("get-cfca")
                    .map(CaPrepareMapper(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(mainThread())
                    .subscribe(CaLoginSuccessConsumer(this), CaLoginErrorConsumer(this))

            return
        }
        loginPresenter?.startLogin(loginType)
    }

    // Progress is forwarded only when an update dialog exists; otherwise it is dropped.
    fun onEventMainThread(event: DownloadProgressEvent) {
        updateDialog?.handleDownloadProgressEvent(event)
    }

    // Only a login requested right after sign-up is handled; it shows the logo and starts an
    // automatic login.
    fun onEventMainThread(event: LoginEvent) {
        if ("auto_login_after_sign_up" == event.loginType) {
            showLogoLayout()
            loginPresenter?.startLogin("normal_auto_login")
        }
    }

    // Login results from the connection layer are handled entirely by the presenter, which then
    // calls back the view methods here.
    fun onEventMainThread(event: LoginResultEvent) {
        loginPresenter?.handleLoginResult(event)
    }

    // Purpose events aimed at other activities are ignored.
    fun onEventMainThread(event: AKIntentPurposeEvent) {
        if (event.targetClass == AKeyLauncherActivity::class.java) {
            purposeIntent = event.purposeIntent
        }
    }

    // Returns false and shows the storage error when AppConstants.pendingText is null. When space
    // is short it shows a toast and calls exitApp. The first path seen is saved as rootPath; a
    // later different path is only logged and the stored one is kept.
    private fun checkSdcard(): Boolean {
        if (AppConstants.pendingText == null) {
            showErrorSDCardView()
            return false
        }


        // 空间不足时提示用户并退出应用
        if (!AttachmentDownloader.checkSdcardCapability()) {
            iBaseActivity.showToast(getString(R.string.sdcard_no_enough_space))
            exitApp()
        }

        val appSdcardPath = AppConfigManager.getInstance().rootPath
        if (appSdcardPath == null) {
            Logger.d(TAG, "save sdcard path: " + AppConstants.pendingText)
            AppConfigManager.getInstance().rootPath = AppConstants.pendingText
        } else {
            if (appSdcardPath == AppConstants.pendingText) {
                Logger.d(TAG, "sdcard path " + AppConstants.pendingText + " has been saved.")
            } else {
                Logger.d(TAG, "sdcard path " + AppConstants.pendingText + " has changed, the saved path is " + appSdcardPath)
            }
        }

        return true
    }

    companion object {

        /**
         * Set on every onCreate; as a companion property it is shared by all instances of this
         * activity.
         */
        var mainActivityCreateTime: Long = 0
        private val TAG = AKeyLauncherActivity::class.java.simpleName
    }


}
