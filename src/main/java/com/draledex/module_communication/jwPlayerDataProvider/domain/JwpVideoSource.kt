/*
 * Value pairing a video URL with its height; equality compares both fields.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain

data class JwpVideoSource(
    val url: String,
    val videoHeight: Int,
)
