/*
 * Holds a span of time as whole hours and whole minutes.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

data class Duration(val hours: Int, val minutes: Int)
