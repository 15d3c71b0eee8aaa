package ak.h.c.jct

/**
 * Ignores errors without handling them.
 */
internal object EmptyErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

    /**
     * Swallows the error so the stream ends quietly instead of raising an unhandled error.
     */
    override fun accept(t: Throwable) {
    }

}
