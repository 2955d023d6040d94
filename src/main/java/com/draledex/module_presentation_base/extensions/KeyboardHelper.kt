@file:JvmName("KeyboardHelper")

package com.draledex.module_presentation_base.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows the soft keyboard for the given view.
 */
fun Activity?.showKeyboard(view: View) {
    (this?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Hides the soft keyboard of the focused view.
 */
fun Activity.hideKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}
