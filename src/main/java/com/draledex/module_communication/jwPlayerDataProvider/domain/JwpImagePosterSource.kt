/*
 * Value pairing a poster image URL with its width as an Int.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain

data class JwpImagePosterSource(
    val url: String,
    val imageWidth: Int,
)
