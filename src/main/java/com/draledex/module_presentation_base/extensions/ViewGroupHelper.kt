/*
 * Inflates a layout resource using this view group's context and parent.
 */
@file:JvmName("ViewGroupHelper")

package com.draledex.module_presentation_base.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Unattached by default, so the inflated view, not this parent, is returned.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
