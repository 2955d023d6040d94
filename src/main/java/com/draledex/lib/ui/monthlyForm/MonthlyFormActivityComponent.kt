/*
 * Wraps an AppCompatActivity as a MonthlyFormComponent and opens the monthly form through a
 * MonthlyFormActivityHandler. That handler is built from the activity's result registry and
 * lifecycle. initialize must run before any launch, since it is the only place that assigns
 * formHandler. Results from the form go to a callback that does nothing, and the lifecycle and
 * startAsync overrides are empty.
 */
package com.draledex.lib.ui.monthlyForm

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.activity.MonthlyFormActivityHandler
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent

/**
 * Presentational Component flow.
 * Launches the monthly form activity through [MonthlyFormActivityHandler].
 */
class MonthlyFormActivityComponent(
    private val activity: AppCompatActivity
) : MonthlyFormComponent {

    /**
     * Until initialize runs, reading this throws UninitializedPropertyAccessException.
     */
    private lateinit var formHandler : MonthlyFormActivityHandler

    // Results coming back from the monthly form activity are currently ignored.
    private val callback =
        ActivityResultCallback<MonthlyFormEvent> {
        }

    override fun initialize() {
        formHandler = MonthlyFormActivityHandler(activity.activityResultRegistry, activity.lifecycle, callback)
    }

    private fun closeActivity() {
        // Closing is signalled by a broadcast with this action, so only receivers registered for
        // that action act on it.
        activity.sendBroadcast(Intent("finish_monthlyform_activity"))
    }

    private fun startMonthlyFormActivityAndListenToIt(currentReleasedForm: MonthlyFormRelease) {
        formHandler.launch(currentReleasedForm)
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }

    override fun startAsync() {
    }
}
