package app.presenter.impl

import ak.application.AKApplication
import ak.common.AppContext
import ak.database.DatabaseHelper
import ak.group.event.LoadLocalDataSuccessEvent
import ak.im.R
import ak.im.helper.NetworkUtils
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.PrivacyManager
import ak.im.sdk.manager.UserManager
import ak.im.service.AKCoreService
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.view.intfer.IManualLoginView
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger
import ak.presenter.IManualLoginPresenter

import app.im.module.ServerConfig

import im.smack.LoginResultEvent

import ak.api.UserNameApi

import android.text.TextUtils

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * The launcher's login: the account is looked up on the app server (UserManager.queryUserName),
 * kept, and logged in to the XMPP server by the core service; on its LoginResultEvent the user's
 * local data is loaded and LoadLocalDataSuccessEvent lets the launcher open the main screen.
 */
class ManualLoginPresenter(private val mView: IManualLoginView, private val iBase: IBaseActivity) : IManualLoginPresenter {
    private var category: Int = AppConfigManager.getInstance().loginCategory
    private var type = ""
    private val disposables = CompositeDisposable()

    override fun getLoginCategory(): Int = category

    override fun selectLoginCategory(category: Int) {
        this.category = category
        mView.selectLoginCategory(category)
    }

    override fun getLoginKey(): String? = AppConfigManager.getInstance().loginKey

    override fun getLoginType(): String = type

    override fun checkCellPhone(): Boolean {
        val key = mView.loginKey ?: return false
        // Outside code 86 a phone key starts with "00" and the code even when nothing was typed.
        if (category == 1 && "86" != mView.countryCode) {
            return key.length > ("00" + mView.countryCode).length
        }
        return key.isNotEmpty()
    }

    override fun checkData(): Boolean = !TextUtils.isEmpty(mView.password)

    override fun startLogin(type: String) {
        this.type = type
        val cfg = AppConfigManager.getInstance()
        val isAutoLogin = "normal_auto_login" == type
        if (!NetworkUtils.isNetWorkAvailableInPhysical()) {
            mView.showNetworkUnavailable()
            return
        }
        // An automatic login uses the stored account, the others what is on the form.
        val loginCategory = if (isAutoLogin) cfg.loginCategory else category
        val key = if (isAutoLogin) cfg.loginKey ?: cfg.username else mView.loginKey
        val password = if (isAutoLogin) cfg.password else mView.password
        if (key.isNullOrEmpty() || password.isNullOrEmpty()) {
            Logger.w(TAG, "nothing to log in with, type:$type")
            mView.displayLoginView()
            return
        }
        if (ServerConfig.getDiscoverUrl().isNullOrEmpty()) {
            loginFailed(iBase.context.getString(R.string.please_check_your_network_configure), LoginResultEvent.CONNECT_FAILED)
            return
        }
        Logger.i(TAG, "start login, type:$type,category:$loginCategory")
        mView.refreshViewWhenStartLogin(isAutoLogin)
        val keyType = if (loginCategory == 1) KEY_TYPE_PHONE else KEY_TYPE_ID
        disposables.add(UserManager.queryUserName(key, password, keyType, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> onUserNameFound(result, key, password, loginCategory, isAutoLogin) },
                        { e -> onUserNameQueryFailed(e) }))
    }

    /**
     * Keeps the account that the server accepted and has the core service log in with it.
     */
    private fun onUserNameFound(result: UserNameApi.UserNameResult, key: String, password: String,
                                loginCategory: Int, isAutoLogin: Boolean) {
        val cfg = AppConfigManager.getInstance()
        if (result.returnCode == LoginResultEvent.VERSION_TOO_OLD) {
            handleLoginResult(LoginResultEvent(result.returnCode, result.description))
            return
        }
        if (result.returnCode != 0 || result.username.isNullOrEmpty()) {
            Logger.w(TAG, "login refused:" + result.returnCode + "," + result.description)
            if (isAutoLogin) {
                cfg.setPwdInvalid(true)
            }
            val hint = if (result.description.isNullOrEmpty()) iBase.context.getString(R.string.login_auth_failed_hint) else result.description
            loginFailed(hint, LoginResultEvent.AUTH_FAILED)
            return
        }
        // The login key first: the username is kept as found for it.
        cfg.setLoginKey(key)
        cfg.setLoginCategory(loginCategory)
        if (loginCategory == 1) {
            cfg.savePhone(key)
        }
        cfg.setPassword(password)
        cfg.setPlainPassword(password)
        cfg.setUsername(result.username)
        if (!result.fromCache) cfg.setAccessToken(result.accessToken)
        cfg.saveLoginConfig()
        Logger.i(TAG, "username found:" + result.username + ",from cache:" + result.fromCache)
        AKCoreService.start(iBase.context, AKCoreService.ACTION_LOGIN)
    }

    private fun onUserNameQueryFailed(e: Throwable) {
        Logger.w(TAG, "query username failed:" + e.message)
        val hint = if (e is HttpException) R.string.server_error_try_later else R.string.check_connection
        loginFailed(iBase.context.getString(hint), LoginResultEvent.CONNECT_FAILED)
    }

    override fun handleLoginResult(event: LoginResultEvent) {
        // Results of logins this screen did not start (e.g. a reconnect) are not its business.
        if (type.isEmpty()) {
            return
        }
        Logger.i(TAG, "login result:" + event.resultCode + "," + event.description)
        when (event.resultCode) {
            LoginResultEvent.SUCCESS -> {
                mView.refreshViewWhenLoginSuccess()
                loadLocalData()
            }
            LoginResultEvent.CONNECT_FAILED ->
                loginFailed(iBase.context.getString(R.string.check_connection), event.resultCode)
            LoginResultEvent.VERSION_TOO_OLD -> {
                mView.hideLoginAnimation()
                mView.enableLoginView()
                mView.displayLoginView()
                mView.showUpgradeHintDialog(event.description ?: "")
            }
            else -> {
                val hint = if (event.description.isNullOrEmpty()) iBase.context.getString(R.string.login_auth_failed_hint) else event.description!!
                loginFailed(hint, event.resultCode)
            }
        }
    }

    /**
     * Opens the user's database and loads the user, friends and strangers from it; then the user
     * counts as logged in and the core service syncs with the server.
     */
    private fun loadLocalData() {
        disposables.add(Completable.fromAction {
            val cfg = AppConfigManager.getInstance()
            DatabaseHelper.initDBHelper(AppContext.get(), cfg.oldUsername, cfg.username, DB_VERSION)
            val db = DatabaseHelper.getDataBaseHelper()
            UserManager.getInstance().initDbhelper(db)
            PrivacyManager.getInstance().initDbhelper(db)
            cfg.loadSecurityConfig()
            UserManager.getInstance().initLocalFriends()
            UserManager.getInstance().initLocalStrangers()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AKApplication.setAppHadLogin(true)
                    AKCoreService.start(iBase.context, AKCoreService.ACTION_SYNC)
                    EventBusHelper.sendEvent(LoadLocalDataSuccessEvent())
                }, { e ->
                    Logger.w(TAG, "load local data failed:" + e.message)
                    loginFailed(iBase.context.getString(R.string.unkown_error), LoginResultEvent.CONNECT_FAILED)
                }))
    }

    private fun loginFailed(hint: String, code: Int) {
        mView.hideLoginAnimation()
        mView.enableLoginView()
        mView.displayLoginView()
        mView.showLoginResultDialog(hint, code)
    }

    override fun destroy() {
        disposables.clear()
    }

    companion object {
        private const val TAG = "ManualLoginPresenter"
        /** Kinds of login key for the app server's username lookup. */
        private const val KEY_TYPE_PHONE = "phone"
        private const val KEY_TYPE_ID = "id"
        /** The schema version DatabaseHelper.onUpgrade knows up to. */
        private const val DB_VERSION = 73
    }
}
