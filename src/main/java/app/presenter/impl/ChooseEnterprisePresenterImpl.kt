/*
 * Drives the enterprise selection screen. A server is found either by parsing a server data string
 * in loadServer or by network discovery in queryEnterprise; both store the parsed result in
 * enterpriseInfo and report it to the view. chooseEnterprise hands that stored value to the
 * organization manager, so it belongs after a successful load or query. Discovery runs on the IO
 * scheduler and delivers on the main thread to an EnterpriseDiscoverObserver, which writes
 * enterpriseInfo back into this presenter.
 */
package app.presenter.impl

import ak.common.ColorRes
import ak.common.StringRes

import app.im.module.EnterpriseInfo
import app.im.module.ServerConfig

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.ui.view.intfer.IChooseEnterpriseView
import ak.im.utils.Logger
import ak.presenter.IChooseEnterprisePresenter

import android.text.NoCopySpan
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChooseEnterprisePresenterImpl(internal val mView: IChooseEnterpriseView) : IChooseEnterprisePresenter {
    /**
     * Set by loadServer or by the discovery observer; null until one of them succeeds.
     */
    internal var enterpriseInfo: EnterpriseInfo? = null

    private fun showTrialServerIfNeeded() {
        // the trial server address is empty, so the entry stays hidden
        if ("".isNotEmpty()) {
            mView.showTrialServer()
        }
    }

    override fun chooseEnterprise() {
        OrganizationManager.getInstance().chooseEnterprise(enterpriseInfo)
    }

    /**
     * Returns the screen to the selection state without clearing enterpriseInfo.
     */
    override fun chooseEnterpriseAgain() {
        mView.hideServerInfoView()
        mView.displaySelectView()
    }

    /**
     * Builds "clickHere trialServer" with a space between; only the first clickHere.length
     * characters get the click span and green color, so a 10-character label covers indices 0
     * until 10 and the trailing part stays plain.
     */
    override fun getTrailServerSpannableString(): SpannableString {
        val clickHere = mView.iBase.activity.getString(StringRes.tv_click_here)
        val trialServer = mView.iBase.activity.getString(StringRes.tv_trial_server)
        val contactUsHere = "$clickHere $trialServer"
        val contactUsHereSS1 = SpannableString(contactUsHere)

        val cisfgs = ForegroundColorSpan(ContextCompat.getColor(mView.iBase.context, ColorRes.green_68))
        contactUsHereSS1.setSpan(AKClickableSpan(), 0, clickHere.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        contactUsHereSS1.setSpan(cisfgs, 0, clickHere.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return contactUsHereSS1
    }

    override fun init() {
        mView.initView()
        mView.hideServerInfoView()
        mView.displaySelectView()
        showTrialServerIfNeeded()
    }

    override fun loadServer(serverData: String) {
        // Empty input, or data that ServerConfig cannot load, ends with a log and leaves
        // enterpriseInfo as it was.
        if (TextUtils.isEmpty(serverData)) {
            Logger.w(TAG, "server data is null")
            return
        }
        val serverConfig = ServerConfig.loads(serverData)
        if (serverConfig == null) {
            Logger.w(TAG, "server is null")
            return
        }
        enterpriseInfo = OrganizationManager.getInstance().parseEnterpriseInfo(serverConfig, serverConfig.xmppDomain)
        mView.queryEnterpriseSuccess(enterpriseInfo!!)
    }

    override fun queryEnterprise(id: String) {
        mView.showQueryDialog()
        val discoverObservable = AppConfigManager.getInstance().startDiscover(id, false, false)
        // A null observable from startDiscover is reported to the view as a network configuration
        // failure, both as a fail callback and as a hint.
        if (discoverObservable != null) {
            discoverObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(EnterpriseDiscoverObserver(this, id))
        } else {
            val noticeText = mView.iBase.getString(StringRes.please_check_your_network_configure)
            mView.queryEnterpriseFail(noticeText)
            mView.hint(noticeText)
        }
    }

    /**
     * Click span for the trial-server text; a click starts a discovery query through the outer
     * presenter.
     */
    inner class AKClickableSpan : ClickableSpan(), NoCopySpan {
        val textPaint: TextPaint? = TextPaint()

        init {
            textPaint?.isUnderlineText = false
        }

        override fun onClick(widget: View?) {
            queryEnterprise("")
        }

        // draws with its own paint so the link style is not applied to the text
        override fun updateDrawState(tp: TextPaint?) {
            super.updateDrawState(textPaint)
        }
    }

    companion object {
        private const val TAG = "ChooseEnterprisePresenterImpl"
    }
}
