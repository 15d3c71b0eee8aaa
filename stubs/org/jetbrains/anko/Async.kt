/*
 * Small stand-in for Anko's doAsync/uiThread (org.jetbrains.anko, not served): doAsync runs the
 * task on a background executor; uiThread hands its block to the main looper, with the receiver
 * the task was started on, unless that receiver is gone.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
    val mainHandler = Handler(Looper.getMainLooper())
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver)
    } else {
        BackgroundExecutor.mainHandler.post { f(receiver) }
    }
    return true
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> { context.task() }
}
