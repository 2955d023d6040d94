/*
 * Shows a bottom-sheet dialog that asks the user whether to rate a module and, if they accept,
 * replaces itself with the full DialogRatingFragment. newInstance packs the ids and the optional
 * rate into the arguments bundle. onCreate turns those arguments into a ModuleRequestRating and
 * builds the controller around a view model, whose repository reads ratings through Retrofit and
 * the UI config through Firebase Remote Config with a local cache. onCreateView builds the view
 * and hands it to the controller. The fragment is the controller's listener only between onStart
 * and onStop, and its callbacks log analytics and then open the rating dialog or dismiss.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draledex.lib.abstracts.AbstractBottomSheetDialogFragment
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.mediastore.rating.data.RatingRepositoryImpl
import com.draledex.lib.ui.mediastore.rating.datasource.cache.RatingUiConfigCacheDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingUiConfigMapper
import com.draledex.lib.ui.mediastore.rating.datasource.remote.FetchRatingApi
import com.draledex.lib.ui.mediastore.rating.datasource.remote.FetchUserRatingDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.datasource.remote.RatingUiConfigRemoteDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.DialogRatingViewModelFactory
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.DialogRatingFragment
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RequestControllerRatingEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.controller.RequestRatingControllerImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.ModuleRequestRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel.RequestDialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewMvc.RequestRatingViewMvc
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Receives the controller's user-decision callbacks through RequestControllerRatingEvents and
 * turns them into analytics events and fragment transactions.
 */
class RequestRatingFragment : AbstractBottomSheetDialogFragment(), RequestControllerRatingEvents {

    // The instance of the controller
    private var mController: RequestRatingControllerImpl? = null
    // The instance of the viewMVC
    private var mViewMvc: RequestRatingViewMvc? = null

    /**
     * Assigned in onCreate from the arguments, so reading it earlier throws
     * UninitializedPropertyAccessException; getRatingFragment passes it on to the rating dialog.
     */
    private lateinit var mResourceDbId: String
    private lateinit var mResourceVersionID: String
    /**
     * Built once in onCreate; the later !! uses in onCreateView and getRatingFragment depend on
     * onCreate having run first.
     */
    private var mModuleRequestRating: ModuleRequestRating? = null

    companion object {
        /* Parameters to be retrieved from the fragment arguments */
        const val TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT = "FRAG_RATING_REQUEST_BOTTOM_DIALOG"
        /**
         * Argument keys; onCreate must read each value back with the same key and the same type
         * that newInstance wrote.
         */
        private const val ARGS_FRAG_MODULE_RATE = "FRAG_MODULE_RATE"
        private const val ARGS_FRAG_PROMO_ID = "FRAG_PROMO_ID"
        private const val ARGS_FRAG_RESOURCE_DB_ID = "FRAG_RESOURCE_DB_ID"
        private const val ARGS_FRAG_RESOURCE_VERS_ID = "FRAG_RESOURCE_VERS_ID"

        @JvmStatic
        fun newInstance(
                resourceDbId: String,
                resourceVersionID: String,
                promoId: String,
                moduleRate: String?
        ): RequestRatingFragment {
            val bundle = Bundle().apply {
                if (moduleRate.isNullOrEmpty()) {
                    // A missing or empty rate is stored as NaN, not 0.0, so that formatRatingValue
                    // can show an empty label instead of "0".
                    putDouble(ARGS_FRAG_MODULE_RATE, Double.NaN)
                } else {
                    // The string is parsed here, when the fragment is created, so "4.5" is stored
                    // as 4.5 and a non-numeric string throws NumberFormatException.
                    putDouble(ARGS_FRAG_MODULE_RATE, moduleRate.toDouble())
                }
                putString(ARGS_FRAG_RESOURCE_DB_ID, resourceDbId)
                putString(ARGS_FRAG_PROMO_ID, promoId)
                putString(ARGS_FRAG_RESOURCE_VERS_ID, resourceVersionID)
            }
            // Values travel in the arguments bundle rather than in fields, so the system can
            // rebuild the fragment with them after process death or a configuration change.
            return RequestRatingFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retrieve arguments from the fragment arguments bundle
        val moduleRate = requireArguments().getDouble(ARGS_FRAG_MODULE_RATE, Double.NaN)
        // A missing key yields an empty string, not null, so ModuleRequestRating always gets
        // non-null ids.
        val promoId = requireArguments().getString(ARGS_FRAG_PROMO_ID, "")
        mResourceVersionID = requireArguments().getString(ARGS_FRAG_RESOURCE_VERS_ID, "")
        mResourceDbId = requireArguments().getString(ARGS_FRAG_RESOURCE_DB_ID, "")
        mModuleRequestRating = ModuleRequestRating(
                resourceVersionId = mResourceVersionID,
                promoId = promoId,
                moduleRate = moduleRate
        )
        // Reading directoryViewModel here builds a fresh repository, but ViewModelProvider hands
        // back the instance already stored for this fragment, so the factory is only used the
        // first time; the cast throws ClassCastException if the host activity is not a
        // MyAbstractActivity.
        mController = RequestRatingControllerImpl(
                mViewModel = directoryViewModel,
                mModuleRequestRating = mModuleRequestRating!!,
                mProgressDialog = (activity as MyAbstractActivity).progressDialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view receives the rate already formatted, so a NaN rate shows an empty label and 4.5
        // shows "4,5".
        mViewMvc = RequestRatingViewMvc(
                inflater,
                container,
                moduleRate = formatRatingValue(mModuleRequestRating!!.moduleRate)
        )
        // The view is bound before the view lifecycle owner, so whatever the controller observes
        // is tied to the view's lifecycle and stops when the view is destroyed, even if the
        // fragment lives on.
        mController!!.bindViewMvc(mViewMvc!!)
        // Linking the fragment to observe state properly
        // ------------------------- VIEW MODEL LIFECYCLE TO OBSERVE THE VIEW MODEL STATE
        mController!!.bindViewLifeCycleOwner(viewLifecycleOwner)
        // ------------------------- VIEW MODEL LIFECYCLE TO OBSERVE THE VIEW MODEL STATE
        if (savedInstanceState != null) {
            // State is only restored on recreation, after the view and lifecycle owner are bound,
            // so restored values have a view to land on.
            mController!!.onRestoreInstanceState(savedInstanceState)
        }
        return mViewMvc!!.rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Safe call because onDestroy sets mController to null.
        mController?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Expansion happens in onStart because by then the dialog has attached the root view to
        // its bottom-sheet container, which setUpDialogBehaviour reads.
        setUpDialogBehaviour()
        mController?.setListener(this)
        mController?.onStart()
    }

    override fun onStop() {
        // The listener is cleared before super.onStop, so controller callbacks that arrive after
        // the fragment stops do not trigger transactions on it.
        mController?.setListener(null)
        mController?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        mController?.setListener(null)
        mController?.onDestroy()
        // Dropping the reference releases the controller with the fragment; any later lifecycle
        // call reaches it only through safe calls.
        mController = null
        super.onDestroy()
    }

    /* =============
     ::  Override  ::
    ============= */

    override fun getAllViews(v: View) {
    }

    override fun getTitle() = ""

    /**
     * Page name this screen reports to analytics.
     */
    override fun getPageNameForAnalytics() = "Request_feedback_screen"

    override fun isConnected() {
    }

    override fun notConnected() {
    }

    /* =============
     ::  Controller  ::
     ============= */

    override fun onRatingDataFetched(
            ratingData: UserRatingModule,
            ratingUiConfig: RatingUiConfig
    ) {
        // Logged before the rating dialog opens, to record that the user accepted the request.
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
                "requestFeedback",
                "requestFeedback_USER_DECISION",
                "requestFeedback_user_decision_ACCEPTED",
                activity as MyAbstractActivity
        )
        val ratingDialog = getRatingFragment(ratingData, ratingUiConfig)
        // This tag, trailing space included, must match the lookup in getRatingFragment, or an old
        // rating dialog would not be found and removed.
        ratingDialog.show(requireActivity().supportFragmentManager, "TAG_RATING_DIALOG_FRAGMENT ")
        mFragmentInheritanceHelper.sendFeedbackAbTestingEventAnalytics(
                "abTesting_feedback_duration_trigger",
                activity    =activity as MyAbstractActivity
        )
        // The request sheet closes after the rating dialog is shown; the state-loss variant does
        // not throw if the activity has already saved its state.
        dismissAllowingStateLoss()
    }


    /**
     * Logs the refusal, then closes the sheet the same way as a plain close request.
     */
    override fun onIgnoreRequested() {
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
                "requestFeedback",
                "requestFeedback_USER_DECISION",
                "requestFeedback_user_decision_REFUSED",
                activity as MyAbstractActivity
        )
        onCloseDialogRequested()
    }

    override fun onCloseDialogRequested() {
        dismissAllowingStateLoss()
    }

    /* ===============
      ::   Utility   ::
     =============== */

    /***
     * Format the rating value to display it with 1 decimal number.
     * Also, replace "." by "," in case is decimal number.
     * Example: rating value as double 4.0 -> String value will be 4
     * Example: rating value as double 4.5 -> String value will be 4,5
     */
    private fun formatRatingValue(moduleRateValue: Double): String {
        // NaN marks a missing rate (see newInstance), so it produces an empty label.
        if (moduleRateValue.isNaN()) {
            return ""
        }

        // The default locale's symbols are used, but the decimal separator is forced to a comma
        // whatever the locale.
        val decimalFormatSymbols = DecimalFormatSymbols(Locale.getDefault()).apply {
            decimalSeparator = ','
        }
        // "#.#" keeps at most one decimal and has no grouping, rounding with DecimalFormat's
        // default HALF_EVEN: 4.56 gives "4,6", 4.25 gives "4,2", 4.04 gives "4" and 1234.5 gives
        // "1234,5".
        val formattedRatingValue = DecimalFormat("#.#", decimalFormatSymbols).format(moduleRateValue)

        return if (formattedRatingValue.endsWith(",0")) {
            formattedRatingValue.replace(",0", "")
        } else {
            formattedRatingValue
        }
    }

    private fun getRatingFragment(
            ratingData: UserRatingModule,
            ratingUiConfig: RatingUiConfig
    ): DialogRatingFragment {
        // Destroy past instance of this fragment if it exists
        val oldFragment =
                requireActivity().supportFragmentManager.findFragmentByTag("TAG_RATING_DIALOG_FRAGMENT ")
        // commit() only schedules the removal, so it runs asynchronously, not before the new
        // dialog is created here.
        oldFragment?.run {
            requireActivity().supportFragmentManager
                    .beginTransaction()
                    .remove(this)
                    .commit()
        }
        // Ids come from the fields set in onCreate, and the promo id from the ModuleRequestRating
        // built there.
        return DialogRatingFragment.newInstance(
                resourceDbId = mResourceDbId,
                resourceVersId = mResourceVersionID,
                promoId = mModuleRequestRating!!.promoId,
                ratingData = ratingData,
                ratingUiConfig = ratingUiConfig
        )
    }

    // This function will set up the bottom dialog to appear fully expanded
    private fun setUpDialogBehaviour() {
        // The root view's parent is the sheet container that carries the BottomSheetBehavior;
        // BottomSheetBehavior.from throws IllegalArgumentException if that view has no such
        // behavior.
        val parent: View = mViewMvc!!.rootView.parent as View
        val behaviour: BottomSheetBehavior<View> = BottomSheetBehavior.from(parent)

        // The state is only written when the sheet is not already expanded, so calling this on
        // every onStart has no effect once the sheet is expanded.
        if (behaviour.state != BottomSheetBehavior.STATE_EXPANDED) {
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /* ======
     ::  ViewModels  ::
     ====== */

    private val directoryViewModel: RequestDialogRatingViewModel
        get() = ViewModelProvider(
                this,
                DialogRatingViewModelFactory(
                        requireActivity().application,
                        ratingRepository,
                        RatingMapper()
                )
        ).get(RequestDialogRatingViewModel::class.java)

    /* ======
     ::  Repository  ::
     ====== */

    private val ratingRepository: RatingRepository
        get() = RatingRepositoryImpl(
                mFetchRatingRemoteDataSource =
                FetchUserRatingDataSourceImpl(
                        mContext = requireContext(),
                        mUploadFileApi = (activity as MyAbstractActivity).retrofit.create(FetchRatingApi::class.java),
                        mToken = "Bearer ${UserLMS.getInstance(context).mToken}",
                        mRatingMapper = DataSourceRatingMapper()
                ),
                mPushRatingRemoteDataSource = null,
                mGlobalRatingDbDataSource = null,
                mRatingUiConfigRemoteDataSource =
                RatingUiConfigRemoteDataSourceImpl(
                        mFirebaseRemoteConfig =FirebaseRemoteConfig.getInstance(),
                        mRatingMapper = DataSourceRatingUiConfigMapper()
                ),
                mRatingUiConfigCacheDataSource =
                RatingUiConfigCacheDataSourceImpl(
                        mContext = requireContext()
                )
        )

}
