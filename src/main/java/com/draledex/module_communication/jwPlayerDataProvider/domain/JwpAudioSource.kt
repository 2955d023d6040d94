/*
 * Immutable value holding one audio URL; instances are equal when their URLs match.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain

data class JwpAudioSource(
    val url: String,
)
