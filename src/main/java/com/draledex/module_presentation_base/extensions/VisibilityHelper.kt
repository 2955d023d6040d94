/*
 * Extension functions that switch a view between visible and invisible, at once or with a fade.
 * The object offers the two plain switches as ordinary functions that take the view.
 */
@file:JvmName("VisibilityExtensions")

package com.draledex.module_presentation_base.extensions

import android.view.View

private const val FADE_DURATION_MS = 200L

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Shows or hides (INVISIBLE) the view, fading it when [animate] is set.
 */
fun View.visibleOrInvisible(show: Boolean, animate: Boolean) {
    // A running fade is stopped first, so its end action cannot hide the view after a later call
    // has shown it.
    animate().cancel()
    if (!animate) {
        alpha = 1f
        if (show) visible() else invisible()
        return
    }
    if (show) {
        alpha = 0f
        visible()
        animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null)
    } else {
        animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction { invisible(); alpha = 1f }
    }
}

object VisibilityHelper {
    fun visible(view: View) = view.visible()

    fun invisible(view: View) = view.invisible()
}
