/*
 * Hosts the assiduity tracking widget: it builds a use case from a Retrofit remote source carrying
 * a bearer token and an in-memory reactive cache, wraps it in a view model, and hands the view
 * model and the activity to a controller that does the work. Each lifecycle callback is forwarded
 * to the controller, which must exist from onCreate before onCreateView binds the view to it. When
 * the controller reports bound data, the event is relayed to an optional outside listener.
 */
package com.draledex.lib.ui.assiduityTracking.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.draledex.R
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.assiduityTracking.data.AssiduityTrackingRepositoryImpl
import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingCacheDataSource
import com.draledex.lib.ui.assiduityTracking.data.datasource.AssiduityTrackingRemoteDataSource
import com.draledex.lib.ui.assiduityTracking.datasource.cache.AssiduityTrackingCacheDataSourceImpl
import com.draledex.lib.ui.assiduityTracking.datasource.remote.AssiduityTrackingApi
import com.draledex.lib.ui.assiduityTracking.datasource.remote.AssiduityTrackingRemoteDataSourceImpl
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingRepository
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingUseCase
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRulesImpl
import com.draledex.lib.ui.assiduityTracking.presentation.controller.AssiduityTrackingController
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultDurationGenerator
import com.draledex.lib.ui.assiduityTracking.presentation.viewModel.AssiduityTrackingViewModel
import com.draledex.lib.ui.assiduityTracking.presentation.viewModel.AssiduityTrackingViewModelFactory
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget.AssiduityWidgetViewMvc
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget.AssiduityWidgetViewMvcImpl
import com.draledex.module_cache.ReactiveCache

class AssiduityTrackingFragment : Fragment() {

    /**
     * The factory lambda runs when mViewModel is first read, which is in onCreate, and builds the
     * whole data chain, so the host activity must already be attached and be a MyAbstractActivity
     * by then.
     */
    private val mViewModel: AssiduityTrackingViewModel by viewModels {
        AssiduityTrackingViewModelFactory(
            getTrackingProjectUseCase(),
            ProjectRulesImpl(),
            DefaultDurationGenerator(),
        )
    }

    /**
     * Set on the first onStart and never reset here, so it tells the first start of this instance
     * apart from later ones.
     */
    private var mIsAlreadyStarted: Boolean = false
    /**
     * Assigned in onCreate; every other callback and the controller listener rely on it, so none
     * of them may run earlier.
     */
    private lateinit var mController: AssiduityTrackingController
    /**
     * Stays null until setListener is called; controller events that arrive before then are
     * dropped.
     */
    private var mListener: Listener? = null

    interface Listener {
        fun onAssiduityWidgetReady(view: View, itemsCount: Int)
    }

    companion object {
        const val FRAGMENT_TAG = "AssiduityTrackingFragment"

        @JvmStatic
        fun newInstance(): AssiduityTrackingFragment = AssiduityTrackingFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is not kept across configuration changes, so each new instance builds its
        // controller with the current activity and restores state from the saved bundle.
        retainInstance = false

        mController = AssiduityTrackingController(
            mViewModel,
            requireActivity(),
        )
        mController.setListener(getControllerListener())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view is rebuilt on each onCreateView, so the
        // controller is rebound to the new view and its new lifecycle owner each time.
        val viewMvc: AssiduityWidgetViewMvc = AssiduityWidgetViewMvcImpl(inflater, container)
        mController.bindViewMvc(viewMvc)
        mController.bindViewLifeCycleOwner(viewLifecycleOwner)

        // Restoring runs after the new view and lifecycle owner are bound; on a first creation the
        // bundle is null and nothing is restored.
        if (savedInstanceState != null) mController.onRestoreInstanceState(savedInstanceState)
        return viewMvc.rootView
    }

    override fun onStart() {
        super.onStart()
        // Only the first start starts the controller; later starts resume it
        if (mIsAlreadyStarted) mController.onResume()
        else {
            mController.onStart()
            mIsAlreadyStarted = true
        }
    }

    override fun onStop() {
        super.onStop()
        mController.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mController.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController.onSaveInstanceState(outState)
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * The adapter reads mListener when the event fires, not when it is created, so a listener set
     * after onCreate still receives later events.
     */
    private fun getControllerListener() =
        object : AssiduityTrackingController.Listener {
            override fun onViewDataBind(view: View, itemsCount: Int) {
                mListener?.onAssiduityWidgetReady(view, itemsCount)
            }
        }

    /**
     * Each call builds a new remote source, cache and repository; the ReactiveCache is created
     * here and given only to this cache data source.
     */
    private fun getTrackingProjectUseCase(): AssiduityTrackingUseCase {
        // Precondition: the host activity must be a MyAbstractActivity, otherwise this cast
        // throws.
        val myAbstractActivity = activity as MyAbstractActivity
        val retrofit = myAbstractActivity.retrofit
        val trackingApi = retrofit.create(AssiduityTrackingApi::class.java)
        val prefix = getString(R.string.PREFIX_LMS_URL)
        val endpoint = getString(R.string.LMS_ACTIVITY_TRACKING)
        // The token is read once, when the chain is built; for a stored token abc the header
        // becomes Bearer abc, and later token changes do not reach this use case.
        val token = "Bearer ${UserLMS.getInstance(context).mToken}"
        val remoteDataSource: AssiduityTrackingRemoteDataSource = AssiduityTrackingRemoteDataSourceImpl(
            trackingApi,
            prefix,
            endpoint,
            token,
        )
        val cache: ReactiveCache<List<ProjectAssiduity>> = ReactiveCache()
        val cacheDataSource: AssiduityTrackingCacheDataSource = AssiduityTrackingCacheDataSourceImpl(cache = cache)

        val repository: AssiduityTrackingRepository = AssiduityTrackingRepositoryImpl(
            remoteDataSource = remoteDataSource,
            cacheDataSource = cacheDataSource,
        )

        return AssiduityTrackingUseCase(repository)
    }
}
