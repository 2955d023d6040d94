package com.draledex.lib.ui.mediastore.elephorm.viewModel

import android.app.Application
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the catalogue's view model for the application.
 */
class ElephormViewModelFactory(application: Application) : ViewModelProvider.AndroidViewModelFactory(application)
