package com.draledex.module_presentation_base.controllers

/**
 * A part of a screen that may consume the back key before the screen does.
 */
interface BackPressedListener {
    /** True when the back press was consumed. */
    fun onBackPressed(): Boolean
}
