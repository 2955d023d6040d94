// Stand-in for Anko commons' doAsync/uiThread (the library is not served by any registry here).
// Own code, written from the app's callers: a task on a background pool whose uiThread blocks run
// on the main thread while the receiver is still reachable.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val pool = Executors.newCachedThreadPool { runnable -> Thread(runnable, "doAsync").apply { isDaemon = true } }

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    executorService: ExecutorService = pool,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executorService.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else Log.e("doAsync", "Task failed", t)
        }
    }
}

/**
 * Runs [f] on the main thread with the receiver, unless the receiver was collected; returns false
 * in that case.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(receiver) else Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
