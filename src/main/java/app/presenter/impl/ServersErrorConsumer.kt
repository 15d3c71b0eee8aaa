package app.presenter.impl

import io.reactivex.functions.Consumer

/**
 * Closes the progress dialog and logs the error; the error itself is not shown.
 */
class ServersErrorConsumer(private val presenter:ServerListPresenterImpl):Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t?.printStackTrace()
        presenter.mView.returnIBase().dismissPGDialog()
    }
}
