package ak.h.c.jct

/**
 * jct presenter implementor
 *
 * @property mView JctView
 */
class JctPresenterImpl(private val mView: JctView) : JctPresenter
