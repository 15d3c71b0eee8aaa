/*
 * Loads the server list off the main thread: a single placeholder item is mapped by
 * ServerListMapper on the IO scheduler, and the result or error reaches consumers on the main
 * thread, which both close the progress dialog shown at the start.
 */
package app.presenter.impl

import ak.common.StringRes
import ak.presenter.ServerPresenter

import ak.im.ui.view.intfer.IServerListView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

class ServerListPresenterImpl(val mView:IServerListView):ServerPresenter {
    var disposable:Disposable?=null

    override fun destroy() {
        disposable?.dispose()
    }

    override fun loadServers() {
        mView.returnIBase().showPGDialog(StringRes.please_wait)
        disposable = Flowable.just("start-load")
                .map(ServerListMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ServersLoadedConsumer(this)
                        ,ServersErrorConsumer(this))
    }
}
