package com.draledex.module_communication.jwPlayerDataProvider.presentation.providers

/**
 * Stored by ordinal in parcels and in the documents table, so the order of the constants is fixed.
 */
enum class JwPlayerMediaType {
    VIDEO,
    AUDIO,
    STREAM;

    val value: Int
        get() = ordinal
}
