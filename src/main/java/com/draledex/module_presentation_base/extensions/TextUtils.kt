/*
 * Tests whether a string holds only digits after at most one leading minus sign.
 */
@file:JvmName("TextExtensions")

package com.draledex.module_presentation_base.extensions

import android.text.TextUtils

/**
 * The emptiness check rejects "" and "-", which isDigitsOnly alone accepts.
 */
fun String.isDigits() : Boolean = TextUtils.isDigitsOnly(this.removePrefix("-")) && this.removePrefix("-").isNotEmpty()

object TextUtils {
    fun isDigits(text: String): Boolean = text.isDigits()
}
