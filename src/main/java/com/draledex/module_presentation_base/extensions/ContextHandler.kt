package com.draledex.module_presentation_base.extensions

import android.os.Handler
import android.os.Looper

/**
 * The main thread and a handler posting to it.
 */
object ContextHandler {
    val mainThread: Thread = Looper.getMainLooper().thread

    val handler: Handler = Handler(Looper.getMainLooper())
}
