/*
 * Factory that builds either rating view model over the same application, repository and mapper.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel.DialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel.RequestDialogRatingViewModel

/**
 * Builds the view model of the rating request sheet or of the rating dialog over one repository.
 */
class DialogRatingViewModelFactory(
    private val mApplication: Application,
    private val mRepository: RatingRepository,
    private val mRatingMapper: RatingMapper
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked but holds, because each branch builds an instance of exactly the class
     * it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // Matching compares Class objects for equality, so a subclass of either view model falls
        // through to the exception below.
        DialogRatingViewModel::class.java -> DialogRatingViewModel(mApplication, mRepository, mRatingMapper)
        RequestDialogRatingViewModel::class.java -> RequestDialogRatingViewModel(mApplication, mRepository, mRatingMapper)
        else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    } as T
}
