/*
 * Hosts the monthly form as a dialog fragment and reports how it ended as an activity result.
 * onCreate shows the fragment and registers a receiver for the cancel action, and onDestroy
 * unregisters it. The fragment's listener callbacks and the cancel broadcast all go through
 * onMonthlyFormClosed. That method wraps a MonthlyFormEvent in the result intent, dismisses the
 * fragment and finishes. The fragment is always looked up under the "MonthlyFormFragment" tag, so
 * a copy restored after recreation is reused rather than duplicated.
 */
package com.draledex.lib.ui.monthlyForm.presentation.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.MonthlyFormFragment
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormState
import com.studilib.R

class MonthlyFormActivity: AppCompatActivity(), MonthlyFormFragment.MonthlyFormListener {

  private val mIsTablet by lazy {  resources.getBoolean(R.bool.isTablet ) }      // true if isTablet

  companion object {
    const val INTENT_EXTRA_FORM_ID = "INTENT_EXTRA_FORM_ID"
    const val INTENT_EXTRA_FORM_VERSION = "INTENT_EXTRA_FORM_VERSION"
    /**
     * The extra key is this string value, which differs from the constant's name, so readers must
     * use the constant.
     */
    const val INTENT_EXTRA_FORM_ACTIVITY_RESULT = "INTENT_EXTRA_FORM_RESULT"
    const val INTENT_ACTION_CANCEL_ACTIVITY = "finish_monthlyform_activity"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_form_container)

    showMonthlyFormDialogFragment()
    // From API 33 (TIRAMISU) the export flag is passed explicitly, and RECEIVER_NOT_EXPORTED keeps
    // broadcasts from other apps out. Older versions use the overload without a flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(broadcastReceiver, IntentFilter(MonthlyFormActivity.INTENT_ACTION_CANCEL_ACTIVITY), Context.RECEIVER_NOT_EXPORTED)
    } else {
      registerReceiver(broadcastReceiver, IntentFilter(MonthlyFormActivity.INTENT_ACTION_CANCEL_ACTIVITY))
    }
  }

  override fun onDestroy() {
    // Balances the single registration made in onCreate; without it the receiver would leak past
    // the activity.
    unregisterReceiver(broadcastReceiver)
    super.onDestroy()
  }

  /**
   * The property initializer runs at construction, before onCreate, so the receiver already exists
   * when onCreate registers it.
   */
  private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
      // a cancel broadcast closes the form
      if (intent.action == MonthlyFormActivity.INTENT_ACTION_CANCEL_ACTIVITY) {
        // Routes the broadcast through the same path as a user cancel, so the caller receives a
        // CANCELLED event.
        this@MonthlyFormActivity.onMonthlyFormCanceled()
      }
    }
  }

  private fun showMonthlyFormDialogFragment() {
    // Missing extras become -1 for both id and version, and they are passed on unchecked.
    val fragment = getMonthlyFormDialogFragment(intent.getIntExtra(INTENT_EXTRA_FORM_ID, -1), intent.getIntExtra(INTENT_EXTRA_FORM_VERSION, -1))
    // The listener is set even on a reused fragment, so after recreation it points at this new
    // activity.
    fragment.setListener(this)
    // A fragment restored by the fragment manager is already added, so it is not shown a second
    // time.
    if (!fragment.isAdded) {
      fragment.show(supportFragmentManager, "MonthlyFormFragment")
    }
  }

  private fun dismissFragment() {
    val fragment = supportFragmentManager.findFragmentByTag("MonthlyFormFragment")
    if (fragment != null) {
      (fragment as DialogFragment)?.dismissAllowingStateLoss()
    }
  }

  private fun getMonthlyFormDialogFragment(formId: Int, formVersion: Int): MonthlyFormFragment {
    // formId and formVersion only matter when no fragment exists yet; a restored fragment keeps
    // its own release.
    var fragment = supportFragmentManager.findFragmentByTag("MonthlyFormFragment")
    if (fragment == null) {
      fragment = MonthlyFormFragment.newInstance(MonthlyFormRelease(formId, formVersion))
    }
    // The cast assumes only a MonthlyFormFragment is ever stored under this tag.
    return fragment as MonthlyFormFragment
  }

  // ================================================================================================
  // MonthlyFormListener
  // ================================================================================================
  override fun onMonthlyFormTerminated() {
    onMonthlyFormClosed(MonthlyFormEvent(MonthlyFormState.SUCCESS, null))
  }

  override fun onMonthlyFormCanceled() {
    onMonthlyFormClosed(MonthlyFormEvent(MonthlyFormState.CANCELLED, null))
  }

  override fun onMonthlyFormFailed(cause: MonthlyFormFailureCause) {
    onMonthlyFormClosed(MonthlyFormEvent(MonthlyFormState.FAILED, cause))
  }

  private fun onMonthlyFormClosed(event: MonthlyFormEvent) {
    val intent = Intent().apply {
      putExtra(INTENT_EXTRA_FORM_ACTIVITY_RESULT, event)
    }
    // RESULT_OK is set for success, cancel and failure alike; only the event's state tells them
    // apart. The contract reads the event only under this code.
    setResult(RESULT_OK, intent)
    // dismissAllowingStateLoss avoids an exception if the state has already been saved when the
    // close happens.
    dismissFragment()
    finish()
  }
}
