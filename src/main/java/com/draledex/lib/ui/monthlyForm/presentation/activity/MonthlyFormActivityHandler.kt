/*
 * Ties the contract's registration to a lifecycle. The constructor adds itself as an observer,
 * onCreate registers a launcher under the key "MonthlyForm" with the callback, and onDestroy
 * unregisters it. Because launcher is lateinit, launch works only after that onCreate has run.
 */
package com.draledex.lib.ui.monthlyForm.presentation.activity

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent

/**
 * Registers the monthly form contract for a lifecycle and launches it.
 */
class MonthlyFormActivityHandler(
  private val registry: ActivityResultRegistry,
  lifecycle: Lifecycle,
  private val callback: ActivityResultCallback<MonthlyFormEvent>
) : DefaultLifecycleObserver {

  init {
    // addObserver brings the observer up to the lifecycle's current state. Registering with an
    // owner that is already STARTED throws, so the handler must be built before the owner starts.
    lifecycle.addObserver(this)
  }

  private lateinit var launcher: ActivityResultLauncher<MonthlyFormRelease>

  override fun onCreate(owner: LifecycleOwner) {
    // The registry keeps pending results by this key, so a result arriving after recreation
    // reaches the newly registered callback.
    launcher = registry.register("MonthlyForm", owner, MonthlyFormActivityContract(), callback)
  }

  override fun onDestroy(owner: LifecycleOwner) {
    launcher.unregister()
    super.onDestroy(owner)
  }

  /**
   * Calling this before onCreate throws UninitializedPropertyAccessException, because launcher is
   * not yet set.
   */
  fun launch(currentReleasedForm: MonthlyFormRelease) {
    launcher.launch(currentReleasedForm)
  }
}
