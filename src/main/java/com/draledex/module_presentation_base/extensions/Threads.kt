package com.draledex.module_presentation_base.extensions

import android.os.Handler
import java.util.concurrent.TimeUnit

fun runOnUiThread(action: () -> Unit) {
    // On the main thread the action runs immediately, before returning; elsewhere it is queued.
    if (ContextHandler.mainThread == Thread.currentThread()) {
        action()
    } else {
        ContextHandler.handler.post {
            action()
        }
    }
}

fun runDelayedOnUiThread(delay: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, action: () -> Unit) {
    ContextHandler.handler.postDelayed({
        action()
    }, timeUnit.toMillis(delay))
}

/**
 * Run the action after a delay.
 *
 * @param delay The delay, in [timeUnit].
 * @param timeUnit The TimeUnit of the delay, defaults to [TimeUnit.MILLISECONDS].
 * @param action The code to be run.
 */
fun runDelayed(delay: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, action: () -> Unit) {
    // Handler() binds to the calling thread's Looper and throws if that thread has none.
    Handler().postDelayed({ action() }, timeUnit.toMillis(delay))
}
