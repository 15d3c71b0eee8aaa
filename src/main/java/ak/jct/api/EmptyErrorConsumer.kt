/*
 * Error handler that ignores the throwable, so a failure ends silently with no log or toast.
 */
package ak.jct.api

import io.reactivex.functions.Consumer

internal object EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
