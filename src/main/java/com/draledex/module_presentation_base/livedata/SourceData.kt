package com.draledex.module_presentation_base.livedata

/**
 * Where the data of a [Data] comes from.
 */
enum class SourceData {
    SD_UNKNOWN,
    SD_REMOTE,
    SD_SYSTEM,
    SD_USER
}
