package com.draledex.module_communication.jwPlayerDataProvider.domain

object VideoUtils {
    /** Lowest height of an HD video source. */
    const val HD_MIN_HEIGHT = 720

    enum class VideoQualityType {
        HD,
        SD
    }

    fun qualityOf(videoHeight: Int): VideoQualityType =
        if (videoHeight >= HD_MIN_HEIGHT) VideoQualityType.HD else VideoQualityType.SD
}
