/*
 * Value holding a single stream URL; instances are equal when their URLs match.
 */
package com.draledex.module_communication.jwPlayerDataProvider.domain

data class JwpStreamSource(
    val url: String,
)
