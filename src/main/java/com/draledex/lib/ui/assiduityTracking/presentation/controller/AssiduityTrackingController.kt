package com.draledex.lib.ui.assiduityTracking.presentation.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.viewModel.AssiduityTrackingViewModel
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget.AssiduityWidgetViewMvc
import com.draledex.module_presentation_base.controllers.ControllerMvc
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.registerNetworkChangeReceiver
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus

/**
 * Assiduity tracking controller.
 *
 * @property mViewModel assiduity tracking view model
 */
internal class AssiduityTrackingController constructor(
    private val mViewModel: AssiduityTrackingViewModel,
    private val context: Context,
) : ControllerMvc<AssiduityWidgetViewMvc> {

    // region fields
    private var mViewMvc: AssiduityWidgetViewMvc? = null
    private var mLifeCycleOwner: LifecycleOwner? = null
    private var mListener: Listener? = null
    /**
     * This holds the bundle from onSaveInstanceState so that the next SUCCESS reapplies it once
     * after rebinding. It is then cleared so later emissions don't restore stale state.
     */
    private var mBundle: Bundle? = null

    /**
     * Live data observer that notify the view mvc model for data binding.
     */
    private val mLiveDataObserver =
        Observer<Data<Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>>> {
            // Only ERROR and SUCCESS are handled. ERROR is just logged and the view keeps whatever
            // it last bound.
            when (it.responseType) {
                DefaultDataStatus.ERROR -> {
                    Log.e(
                        TAG,
                        "ERROR - FetchData() failed! Cause: ${it.error?.message}"
                    )
                }
                // This assumes bindViewMvc ran before the first emission and that a SUCCESS always
                // carries non-null data.
                DefaultDataStatus.SUCCESS -> {
                    // Bind data to view mvc model
                    mViewMvc!!.bindItems(it.data!!)
                    // Restore state
                    mBundle?.let { bundle ->
                        mViewMvc!!.onRestoreInstanceState(bundle)
                        // Clear bundle after restore
                        mBundle = null
                    }
                    // Notify listener if any about the binding success
                    mListener?.let { listener ->
                        listener.onViewDataBind(mViewMvc!!.rootView, it.data!!.size)
                    }
                }
            }
        }
    // endregion

    // region LifeCycle
    /**
     * Register to network changes to fetch data from remote
     * Get data from local
     * Add observer to livedata
     */
    override fun onStart() {
        // Receiver registration and observing come before initData, so both the first fetch result
        // and any reconnect refresh reach the observer.
        registerToNetworkChange()
        initViewModel()
        initData()
    }

    /**
     * UnRegister from network changes
     * Remove observer from livedata
     */
    override fun onStop() {
        unregisterFromNetworkChange()
        releaseViewModel()
    }

    /**
     * Register to network changes
     * Add observer to livedata
     */
    override fun onResume() {
        // onResume repeats onStart's setup. The receiver guard prevents a second registration, and
        // LiveData ignores re-observing with the same owner and observer.
        registerToNetworkChange()
        initViewModel()
    }

    /**
     * Release
     * Remove listener
     */
    override fun onDestroy() {
        mViewMvc?.release()
        mListener = null
    }
    // endregion

    // region Base
    /**
     * Bind view mvc model
     */
    override fun bindViewMvc(viewMvc: AssiduityWidgetViewMvc) {
        mViewMvc = viewMvc
    }

    /**
     * Bind view lifecycle owner
     */
    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
        mLifeCycleOwner = viewLifecycleOwner
    }

    /**
     * Save states
     *
     * @param bundle the bundle to save states in
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        mViewMvc?.onSaveInstanceState(bundle)
        mBundle = bundle
    }

    /**
     * Restore saved states
     *
     * @param bundle the bundle to restore states from
     */
    override fun onRestoreInstanceState(bundle: Bundle) {
        mViewMvc?.onRestoreInstanceState(bundle)
    }

    /**
     * Handle back pressed
     *
     * @return boolean
     */
    override fun onBackPressed(): Boolean = true
    // endregion

    // region Misc
    /**
     * Set and overwrite the assiduity controller listener
     *
     * @param listener   the listener
     */
    fun setListener(listener: Listener?) {
        mListener = listener
    }
    // endregion

    // region Helpers

    /**
     * Choose data resource according to network connectivity
     */
    private fun initData() {
        // The cache is requested in both branches. A remote refresh is added only while connected.
        if (ConnectivityHelper.isConnectedToNetwork(context)) {
            fetchDataFromCache()
            fetchDataFromRemote()
        } else fetchDataFromCache()
    }

    /**
     * Use cache if any
     */
    private fun fetchDataFromCache() {
        doFetchData(false)
    }

    /**
     * Fetch data from remote
     */
    private fun fetchDataFromRemote() {
        doFetchData(true)
    }

    /**
     * Call fetch data from view model
     *
     * @param forceRefresh   force api call if true
     */
    private fun doFetchData(forceRefresh: Boolean) {
        mViewModel.fetch(forceRefresh)
    }

    /**
     * Observe to live data
     */
    private fun initViewModel() {
        // This requires bindViewLifeCycleOwner to have been called before onStart or onResume.
        mViewModel.liveData.observe(mLifeCycleOwner!!, mLiveDataObserver)
    }

    /**
     * Stop Observe to live data
     */
    private fun releaseViewModel() {
        mViewModel.liveData.removeObserver(mLiveDataObserver)
    }

    /**
     * Call implicit receiver to monitor network connectivity
     */
    private var mNetworkChangeReceiver: BroadcastReceiver? = null

    private fun registerToNetworkChange() {
        // This guard keeps a single receiver, since both onStart and onResume call this method.
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = context.registerNetworkChangeReceiver(
                onNetworkConnected = {
                    fetchDataFromRemote()
                },
                notifyOnSubscription = false
            )
        }
    }

    /**
     * Unregister network changed event
     */
    private fun unregisterFromNetworkChange() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That
        // case is logged and not propagated.
        try {
            mNetworkChangeReceiver?.let {
                context.unregisterReceiver(it)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        } finally {
            // The reference is cleared even when unregistering fails, so the next registration
            // always creates a fresh receiver.
            mNetworkChangeReceiver = null
        }
    }
    // endregion

    // region Listener
    interface Listener {
        fun onViewDataBind(view: View, itemsCount: Int)
    }
    // endregion

    companion object {
        /**
         * The tag is cut to 23 characters, the length limit older Android versions enforce on log
         * tags.
         */
        private const val TAG = "AssiduityTrackingContro"
    }
}
