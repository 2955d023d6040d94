package com.draledex.module_presentation_base.extensions

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a message at the bottom of the screen that holds [view].
 */
object SnackbarHelper {
    /** @param duration one of Snackbar's LENGTH_ values (-1 short, 0 long) */
    @JvmStatic
    fun showSnackbar(view: View, message: String, duration: Int) = Snackbar.make(view, message, duration).show()
}
