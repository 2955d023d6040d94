/*
 * Maps a MonthlyFormRelease to the intent that starts MonthlyFormActivity, and maps that
 * activity's result back to a MonthlyFormEvent. The id and version travel as int extras, and the
 * event comes back as a parcelable extra.
 */
package com.draledex.lib.ui.monthlyForm.presentation.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormState

/**
 * The launcher contract
 */
class MonthlyFormActivityContract : ActivityResultContract<MonthlyFormRelease, MonthlyFormEvent>() {

  override fun createIntent(context: Context, input: MonthlyFormRelease): Intent {
    return Intent(context, MonthlyFormActivity::class.java).apply {
      // These keys must match the ones MonthlyFormActivity reads, or the form gets -1 for both.
      putExtra(MonthlyFormActivity.INTENT_EXTRA_FORM_ID, input.id)
      putExtra(MonthlyFormActivity.INTENT_EXTRA_FORM_VERSION, input.version)
    }
  }

  override fun parseResult(resultCode: Int, intent: Intent?): MonthlyFormEvent {
    val formResult: MonthlyFormEvent? = intent?.getParcelableExtra(MonthlyFormActivity.INTENT_EXTRA_FORM_ACTIVITY_RESULT)
    // A RESULT_OK without an event throws. Any other code, including the default RESULT_CANCELED
    // when the activity finishes without setting a result, becomes FAILED with cause UNKNOWN.
    return if (resultCode == Activity.RESULT_OK) {
      formResult ?: throw IllegalStateException("MonthlyFormEvent must NOT be NULL")
    } else {
      MonthlyFormEvent(MonthlyFormState.FAILED, MonthlyFormFailureCause.UNKNOWN)
    }
  }
}
