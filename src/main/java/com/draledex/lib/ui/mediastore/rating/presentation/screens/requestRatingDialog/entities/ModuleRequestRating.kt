package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities

/**
 * The resource version to rate, the promotion it is followed in, and its average rating (NaN when
 * it has none).
 */
data class ModuleRequestRating(
    val resourceVersionId: String,
    val promoId: String,
    val moduleRate: Double
)
