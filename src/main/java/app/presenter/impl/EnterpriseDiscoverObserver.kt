/*
 * Receives the outcome of an enterprise discovery: a server config is parsed with the queried
 * domain into the presenter's enterpriseInfo and reported as success, while an error is logged and
 * reported as a network configuration failure.
 */
package app.presenter.impl

import ak.common.StringRes

import app.im.module.ServerConfig

import ak.im.sdk.manager.OrganizationManager
import ak.im.utils.Logger
import ak.rx.BaseObserver

class EnterpriseDiscoverObserver(private val presenter: ChooseEnterprisePresenterImpl
                                 , private val domain:String): BaseObserver<ServerConfig>() {
    override fun onNext(sc: ServerConfig) {
        presenter.enterpriseInfo = OrganizationManager.getInstance().parseEnterpriseInfo(sc, domain)
        presenter.mView.dismissQueryDialog()
        presenter.mView.queryEnterpriseSuccess(presenter.enterpriseInfo!!)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        Logger.w("ChooseEnterprisePresenterImpl","discover failed")
        // Both paths dismiss the query dialog before reporting.
        presenter.mView.dismissQueryDialog()
        val info = presenter.mView.iBase.getString(StringRes.please_check_your_network_configure)
        presenter.mView.queryEnterpriseFail(info)
    }
}
