/*
 * The screen forwards taps to ChooseEnterprisePresenterImpl, which answers through the
 * IChooseEnterpriseView methods: showing the progress dialog, switching between the select layout
 * and the server info layout, and showing hints. A scanned QR code returns through
 * onActivityResult, and its text goes to loadServer. The screen listens on the event bus from
 * onCreate to onDestroy, and any ChooseEnterpriseEvent closes it.
 */
package ak.im.ui.activity

import ak.group.event.ChooseEnterpriseEvent
import ak.im.R
import ak.im.ui.view.intfer.IChooseEnterpriseView
import ak.im.utils.ActivityUtils
import ak.im.utils.EventBusHelper
import ak.presenter.IChooseEnterprisePresenter
import app.im.module.EnterpriseInfo
import app.presenter.impl.ChooseEnterprisePresenterImpl

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.zxing.CaptureActivity

/**
 * The server choice of the launcher: an enterprise found by its ID or by a scanned server QR code
 * is chosen, which the launcher hears as ChooseEnterpriseEvent; the screen then closes.
 */
class ChooseEnterpriseActivity : OldActivity(), IChooseEnterpriseView {
    private lateinit var presenter: IChooseEnterprisePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_enterprise)
        // The presenter is assigned before init() and before any listener can reach it; reading a
        // lateinit property before that throws.
        presenter = ChooseEnterprisePresenterImpl(this)
        presenter.init()
        // Registration is paired with the unregister in onDestroy, so a closed screen stops
        // receiving ChooseEnterpriseEvent.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan that returns data is passed on; when the result extra is missing,
        // loadServer gets an empty string.
        if (requestCode == ActivityUtils.REQUEST_QR_SCAN && resultCode == RESULT_OK && data != null) {
            presenter.loadServer(data.getStringExtra(CaptureActivity.EXTRA_RESULT) ?: "")
        }
    }

    /**
     * The event closes the screen whether the enterprise was chosen here or elsewhere.
     */
    fun onEventMainThread(event: ChooseEnterpriseEvent) {
        finish()
    }

    override fun getIBase(): IBaseActivity = iBaseActivity

    override fun initView() {
        // The typed ID is trimmed, so " 1001 " is queried as "1001".
        findViewById<View>(R.id.queryBtn).setOnClickListener {
            presenter.queryEnterprise(findViewById<EditText>(R.id.enterpriseIdInput).text.toString().trim())
        }
        findViewById<View>(R.id.scanBtn).setOnClickListener { ActivityUtils.startQRCodeScanActivity(iBaseActivity, "scan_server") }
        findViewById<View>(R.id.chooseBtn).setOnClickListener { presenter.chooseEnterprise() }
        findViewById<View>(R.id.chooseAgainBtn).setOnClickListener { presenter.chooseEnterpriseAgain() }
    }

    override fun showTrialServer() {
        val trial = findViewById<TextView>(R.id.trialServerTV)
        trial.text = presenter.trailServerSpannableString
        // The link movement method makes clickable spans in the trial-server text react to taps;
        // without it they would show but do nothing.
        trial.movementMethod = LinkMovementMethod.getInstance()
        trial.visibility = View.VISIBLE
    }

    override fun hideServerInfoView() {
        findViewById<View>(R.id.serverInfoLayout).visibility = View.GONE
    }

    override fun displaySelectView() {
        findViewById<View>(R.id.selectLayout).visibility = View.VISIBLE
    }

    override fun showQueryDialog() {
        iBaseActivity.showPGDialog(null, getString(R.string.querying_pls_wait))
    }

    override fun dismissQueryDialog() {
        iBaseActivity.dismissPGDialog()
    }

    override fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        findViewById<TextView>(R.id.enterpriseNameTV).text = info.enterpriseName
        // On success the select layout is hidden and the server info layout shown;
        // displaySelectView and hideServerInfoView each undo one half of this.
        findViewById<View>(R.id.selectLayout).visibility = View.GONE
        findViewById<View>(R.id.serverInfoLayout).visibility = View.VISIBLE
    }

    override fun queryEnterpriseFail(reason: String) {
        findViewById<TextView>(R.id.queryFailHint).text = reason
    }

    override fun hint(text: String) {
        iBaseActivity.showToast(text)
    }
}
