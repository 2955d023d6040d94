/*
 * Decides whether to show the monthly form dialog and records how each attempt ended in default
 * shared preferences. Callers must call initialize() before startAsync(). startAsync() reattaches
 * to an existing dialog, checks connectivity and the stored timestamp and fail cause, then asks
 * Firebase Remote Config whether the feature is on and, if so, fetches form metadata over the
 * network. When the metadata says showForm is true, the dialog is shown at once if the host is
 * resumed, or parked in pendingDialog until onResume(). The dialog's listener callbacks dismiss it
 * and write the outcome into the same two preference keys that gate the next start.
 */
package com.draledex.lib.ui.monthlyForm

import android.content.Context
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.monthlyForm.data.MetadataMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.data.RemoteConfigMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.datasource.FetchMetadataMonthlyFormRemoteDataSourceImpl
import com.draledex.lib.ui.monthlyForm.datasource.FetchRemoteConfigMonthlyFormDataSourceImpl
import com.draledex.lib.ui.monthlyForm.datasource.MonthlyFormApi
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.usecases.MetadataMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.domain.usecases.RemoteConfigMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.presentation.MonthlyFormFragment
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.loge
import com.draledex.module_presentation_base.extensions.logi
import com.studilib.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MonthlyFormFragmentComponent(private val context: Context, private val supportFragmentManager: FragmentManager) :
    MonthlyFormComponent, MonthlyFormFragment.MonthlyFormListener {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds a dialog built while paused. onResume() shows it at most once and clears it, and
     * onDestroy() drops it.
     */
    private var pendingDialog: WrapperDialogFragment? = null
    private var isDestroyed = false
    /**
     * 60 * 60 * 1000 ms. shouldShowMonthlyForm uses it as the wait after any failure other than
     * connectivity.
     */
    private val ONE_HOUR_IN_MS = 3_600_000L
    private var isInitialized = false
    /**
     * Set by onResume() and cleared by onPause(). showDialogFragment only calls show() while it is
     * true, and otherwise parks the dialog.
     */
    private var canShowDialogs = false

    private class WrapperDialogFragment(val dialogFragment: MonthlyFormFragment, val release: MonthlyFormRelease)

    private lateinit var userCase: MetadataMonthlyFormUseCase

    override fun initialize() {
        if (isInitialized) {
            throw IllegalStateException("${TAG()} - initialize() -> ERROR: Already initialized!")
        }
        // Builds the metadata use case once, so the auth token is read from UserLMS at this
        // moment.
        userCase = getUseCase()
        isInitialized = true
    }

    override fun startAsync() {
        if (isDestroyed) {
            throw IllegalStateException("${TAG()} - startAsync() -> ERROR: cannot call this method after destroy() has been called!")
        }
        if (!isInitialized) {
            throw IllegalStateException("${TAG()} - startAsync() -> ERROR: Component not initialized yet! Should call initialize() method first.")
        }
        // If a tagged form fragment already exists, it is only re-bound to this listener and no
        // fetch runs.
        if (isFormAlreadyStartedAndRegister()) return

        // When offline, only the CONNECTIVITY cause is stored and no timestamp is written, so
        // shouldShowMonthlyForm lets the next start through immediately.
        if (ConnectivityHelper.isNotConnectedToNetwork(context)) {
            onFailedCaseManagement(MonthlyFormFailureCause.CONNECTIVITY)
            return
        }

        if (!shouldShowMonthlyForm()) return

        // Stops a second fetch while a dialog from an earlier run still waits for onResume().
        if (pendingDialog != null) {
            loge("StartAsync() aborted! Cause: There is already a pending dialog to show")
            return
        }

        isFunctionalityEnabled()
    }

    override fun onResume() {
        canShowDialogs = true
        // Shows the parked fragment only if it is neither attached nor being removed.
        // pendingDialog is cleared in every case, so it is never shown twice.
        if (pendingDialog != null && pendingDialog?.dialogFragment?.isAdded == false && pendingDialog?.dialogFragment?.isRemoving == false) {
            pendingDialog?.dialogFragment?.setListener(this)
            pendingDialog?.dialogFragment?.show(supportFragmentManager, FRAGMENT_TAG)
        }
        pendingDialog = null
    }

    override fun onPause() {
        canShowDialogs = false
    }

    override fun onDestroy() {
        // Disposing cancels in-flight remote config and metadata subscriptions, so their
        // main-thread callbacks do not reach the fragment manager afterwards.
        compositeDisposable.dispose()
        pendingDialog = null
    }

    private fun isFunctionalityEnabled() {
        // The subscription is built on an anko background thread, but its disposable is added on
        // the UI thread, so compositeDisposable is only changed from the main thread.
        doAsync {
            val disposable = getRemoteConfigUseCase().isMonthlyFormEnabled()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Only a true flag fetches the form. False or null disables the form, and
                        // a remote config error (below) still goes on to fetch.
                        if (it.data == true) {
                            fetchFormDataAsync()
                        } else {
                            onDisabledCaseManagement()
                        }
                    }, {
                        fetchFormDataAsync()
                    }
                )
            uiThread { compositeDisposable.add(disposable) }
        }
    }

    /**
     * Returns true when a tagged MonthlyFormFragment exists, after setting this component as its
     * listener.
     */
    private fun isFormAlreadyStartedAndRegister(): Boolean = getCurrentMonthlyFormDialogFragment()?.also {
        it.setListener(this)
    } != null

    @VisibleForTesting
    internal fun fetchFormDataAsync() {
        doAsync {
            val disposable = userCase.fetchFormMetaData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onFetchMetadataDone(it) },
                    { onFailedCaseManagement(MonthlyFormFailureCause.UNKNOWN) }
                )
            uiThread { compositeDisposable.add(disposable) }
        }
    }

    @VisibleForTesting
    internal fun onFetchMetadataDone(data: MFDomainData<MonthlyFormMetaData>) {
        when (data.errorSource) {
            // NONE assumes data is non-null, and the !! throws otherwise. SERVER and UNKNOWN map
            // to the matching failure causes.
            ErrorSource.NONE -> manageFetchMetadataSuccessResponse(data.data!!)
            ErrorSource.SERVER -> onFailedCaseManagement(MonthlyFormFailureCause.SERVER)
            ErrorSource.UNKNOWN -> onFailedCaseManagement(MonthlyFormFailureCause.UNKNOWN)
        }
    }

    private fun manageFetchMetadataSuccessResponse(data: MonthlyFormMetaData) {
        when (data.showForm) {
            true -> showDialogFragment(data.currentReleasedForm)
            // The server saying no form is due is treated like a completed form: both keys are
            // cleared to -1.
            false -> onSuccessCaseManagement()
        }
    }

    private fun dismissFragment() {
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? MonthlyFormFragment)?.dismissAllowingStateLoss()
    }

    private fun showDialogFragment(currentReleasedForm: MonthlyFormRelease) {
        val monthlyFormDialogFragment = createMonthlyFormDialogFragment(currentReleasedForm)

        // Example: metadata arrives while the activity is paused, so canShowDialogs is false and
        // the fragment goes to pendingDialog.
        if (canShowDialogs && !monthlyFormDialogFragment.isAdded && !monthlyFormDialogFragment.isRemoving) {
            monthlyFormDialogFragment.setListener(this)
            monthlyFormDialogFragment.show(supportFragmentManager, FRAGMENT_TAG)
        } else {
            pendingDialog = WrapperDialogFragment(monthlyFormDialogFragment, currentReleasedForm)
        }
    }

    private fun createMonthlyFormDialogFragment(release: MonthlyFormRelease): MonthlyFormFragment {
        // Reuses the fragment already under FRAGMENT_TAG so that a second one is never added with
        // the same tag.
        return getCurrentMonthlyFormDialogFragment() ?: MonthlyFormFragment.newInstance(release)
    }

    private fun getCurrentMonthlyFormDialogFragment(): MonthlyFormFragment? =
        supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? MonthlyFormFragment

    /**
     * Each listener callback dismisses the tagged dialog first, then records its outcome. Cancel
     * writes nothing to preferences, so the next start behaves as before.
     */
    override fun onMonthlyFormTerminated() {
        dismissFragment()
        onSuccessCaseManagement()
    }

    override fun onMonthlyFormCanceled() {
        dismissFragment()
        onCanceledCaseManagement()
    }

    override fun onMonthlyFormFailed(cause: MonthlyFormFailureCause) {
        dismissFragment()
        onFailedCaseManagement(cause)
    }

    private fun onDisabledCaseManagement() {
        loge("Monthly form disabled by remoteConfig!")
        // A -1 timestamp makes shouldShowMonthlyForm return false on every later start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong(MONTHLY_FORM_TIMESTAMP, -1L).apply()
    }

    @VisibleForTesting
    internal fun onFailedCaseManagement(cause: MonthlyFormFailureCause) {
        loge("Monthly form failed!  - ERROR: Cause: ${cause.name}")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(MONTHLY_FORM_FAIL_CAUSE, cause.ordinal).apply()
        if (cause != MonthlyFormFailureCause.CONNECTIVITY) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(MONTHLY_FORM_TIMESTAMP, System.currentTimeMillis()).apply()
        }
    }

    private fun onSuccessCaseManagement() {
        logi("MonthlyForm terminated with success")
        // Writes -1 to both keys, and the -1 timestamp blocks later starts just like the disabled
        // case.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong(MONTHLY_FORM_TIMESTAMP, -1L).apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(MONTHLY_FORM_FAIL_CAUSE, -1).apply()
    }

    private fun onCanceledCaseManagement() {
        loge("MonthlyForm canceled!")
    }

    // -1 blocks the form, 0 means never tried; other failures are retried after one hour,
    // connectivity failures right away
    private fun shouldShowMonthlyForm(): Boolean {
        // A missing key reads as 0L, so a fresh install shows the form.
        val timestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong(MONTHLY_FORM_TIMESTAMP, 0L)
        if (timestamp == -1L) return false
        if (timestamp == 0L) return true
        // The fail cause check runs only when the timestamp is neither -1 nor 0. A stored
        // CONNECTIVITY cause bypasses the one-hour wait.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(MONTHLY_FORM_FAIL_CAUSE, -1) == MonthlyFormFailureCause.CONNECTIVITY.ordinal
        ) return true
        // Strictly greater, so exactly one hour after a failure is still blocked.
        return System.currentTimeMillis() - timestamp > ONE_HOUR_IN_MS
    }

    private fun getUseCase(): MetadataMonthlyFormUseCase {
        // Builds the API client against the LMS base URL string resource. The metadata endpoint
        // URL and the bearer token are passed separately to the data source.
        val api = createNetworkClient(context.getString(R.string.PREFIX_LMS_URL), false).create(MonthlyFormApi::class.java)
        val url = context.getString(R.string.PREFIX_API_MONTHLY_FORM_URL) + "/v1/monthlyForm"
        val authToken = "Bearer " + UserLMS.getInstance(context).mToken
        val metadataMonthlyFormRepository = MetadataMonthlyFormRepositoryImpl(FetchMetadataMonthlyFormRemoteDataSourceImpl(url, authToken, api))
        return MetadataMonthlyFormUseCase(metadataMonthlyFormRepository)
    }

    private fun getRemoteConfigUseCase(): RemoteConfigMonthlyFormUseCase {
        // Each call builds a fresh use case chain over the shared FirebaseRemoteConfig instance.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigMFRepository = RemoteConfigMonthlyFormRepositoryImpl(FetchRemoteConfigMonthlyFormDataSourceImpl(firebaseRemoteConfig))
        return RemoteConfigMonthlyFormUseCase(remoteConfigMFRepository)
    }

    companion object {
        private const val FRAGMENT_TAG = "MonthlyFormFragment"
        /**
         * Despite the name, this key holds the millisecond timestamp (or -1) that
         * shouldShowMonthlyForm reads.
         */
        private const val MONTHLY_FORM_TIMESTAMP = "monthlyform_fail_cause_time_stamp"
        private const val MONTHLY_FORM_FAIL_CAUSE = "monthlyform_fail_cause"
    }
}
