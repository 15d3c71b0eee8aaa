package app.presenter.impl

import io.reactivex.functions.Consumer

/**
 * Only closes the progress dialog; the error itself is neither logged nor shown.
 */
class ServersErrorConsumer(private val presenter:ServerListPresenterImpl):Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        presenter.mView.returnIBase().dismissPGDialog()
    }
}
