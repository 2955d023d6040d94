/*
 * Carries an optional error message, null by default.
 */
package com.draledex.module_presentation_base.livedata

data class Error (val message : String? = null)
