package com.draledex.lib.ui.mediastore.rating.presentation.common

/**
 *
 * Interface that should be implemented by all Rating fragments
 */
interface BaseRatingFragment {

}
