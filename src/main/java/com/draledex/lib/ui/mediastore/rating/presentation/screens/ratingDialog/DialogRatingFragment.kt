/*
 * Shows a rating dialog with several pages for one resource, and sends analytics for what the user
 * does in it. The arguments packed by newInstance are read in onCreate, which builds a
 * RatingControllerImpl around a DialogRatingViewModel. That view model's repository pushes ratings
 * through a Retrofit API and reads the resource's rating data through the content resolver.
 * onCreateView builds the pager view and binds it and the view lifecycle owner to the controller,
 * then the fragment's lifecycle callbacks are passed on to the controller. The controller reports
 * page scrolls, edits and button clicks back through DialogControllerRatingEvents; the fragment
 * answers these with analytics events and dismisses itself when a close is requested.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.abstracts.AbstractDialogFragment
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.data.RatingRepositoryImpl
import com.draledex.lib.ui.mediastore.rating.datasource.database.GlobalRatingDbDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.datasource.remote.PushUserRatingApi
import com.draledex.lib.ui.mediastore.rating.datasource.remote.PushUserRatingDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingController
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.DialogRatingViewModelFactory
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.DialogControllerRatingEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RatingControllerImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RatingEventStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel.DialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.RatingViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.RatingViewMvcImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.RatingPageViewComponent
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter.RatingViewPagerAdapterImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageViewPresenterFactory
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.studilib.R
import java.util.Locale

/**
 * Build instances only through newInstance, because onCreate reads every argument with
 * requireArguments and force-unwraps both parcelables.
 */
class DialogRatingFragment : AbstractDialogFragment(), DialogControllerRatingEvents {

    private lateinit var mResourceDbId: String
    private lateinit var mResourceVersionId: String
    private lateinit var mPromoId : String

    //permet de déterminer quel format de page on envoie
    private lateinit var mRatingUiConfig: RatingUiConfig

    /**
     * Set in onCreate and cleared in onDestroy; onCreateView uses it with !!, so it relies on
     * onCreate having run first on the same instance.
     */
    private var mController: RatingController<in RatingViewMvc, in DialogControllerRatingEvents>? = null
    private lateinit var mViewMvc: RatingViewMvc
    /**
     * Lets only the first onStart call the controller's onStart, while later starts call onResume;
     * a recreated fragment starts again from false.
     */
    private var mControllerInitialized = false
    private lateinit var mUserRatingData: UserRatingModule

    /**
     * Read from a boolean resource, so the value follows the device configuration; it picks the
     * theme in getTheme and the fixed window size in onActivityCreated.
     */
    private val isTablet: Boolean
        get() = resources.getBoolean(R.bool.isTablet)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing string argument falls back to an empty string, but a missing parcelable below
        // throws at the !! instead.
        mResourceDbId = requireArguments().getString(ARGS_FRAG_RESOURCE_DB_ID,"")
        mPromoId = requireArguments().getString(ARGS_FRAG_PROMO_ID,"")
        mResourceVersionId = requireArguments().getString(ARGS_FRAG_RESOURCE_VERS_ID,"")
        mUserRatingData =
            requireArguments().getParcelable<UserRatingModule>(ARGS_FRAG_USER_RATING_DATA)!!
        mRatingUiConfig =
            requireArguments().getParcelable<RatingUiConfig>(ARGS_FRAG_RATING_UI_CONFIG)!!

        // Reading directoryViewModel here scopes the view model to this fragment; the casts to
        // MyAbstractActivity throw ClassCastException if the host activity is of another type.
        mController = RatingControllerImpl(
            mViewModel = directoryViewModel,
            mUserRatingData = mUserRatingData,
            mResourceVersionId = mResourceVersionId,
            mPromoId = mPromoId,
            mProgressDialog = (activity as MyAbstractActivity).progressDialog,
        )
    }

    /**
     * onCreateDialog passes this value to the Dialog, so phones and tablets get different dialog
     * styles.
     */
    override fun getTheme() : Int {
        return if (isTablet) R.style.ThemeOverlay_AppCompat_Dialog else R.style.rating_fragment_dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mViewMvc = RatingViewMvcImpl(
            mPageViewComponent = getRatingPageViewComponent(inflater, container)
        )
        // The view is bound before the lifecycle owner and before state is restored, so the
        // restored state reaches a controller that already has a view.
        mController!!.bindViewMvc(mViewMvc)
        mController!!.bindViewLifeCycleOwner(viewLifecycleOwner)
        // Only a recreated fragment has saved state; on the first creation this step is skipped.
        savedInstanceState?.let { state -> mController!!.onRestoreInstanceState(state) }
        return mViewMvc.rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController?.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With the dialog not cancelable, outside touches do not dismiss it, and back presses
        // reach the onBackPressed override built in onCreateDialog.
        isCancelable = false

        dialog?.window?.apply {
            // A non-null saved state means the dialog is being recreated, so the enter animation
            // is turned off to avoid playing it again.
            if (savedInstanceState != null) {
                attributes?.windowAnimations = 0
            } else {
                attributes?.windowAnimations = R.style.RatingDialogAnimation
            }
            if (isTablet) {
                // getDimension returns pixels as a float, and toInt drops the fraction; phones
                // keep the size their theme gives them.
                val dialogWidth = resources.getDimension(
                    R.dimen.ic_rating_dialog_width).toInt()
                val dialogHeight = resources.getDimension(
                    R.dimen.ic_rating_dialog_height).toInt()
                setLayout(dialogWidth,dialogHeight)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached only between onStart and onStop, so the controller cannot call
        // back into a stopped fragment.
        mController?.setListener(this)

        if (mControllerInitialized) {
            mController?.onResume()
        } else {
            mController?.onStart()
            mControllerInitialized = true
        }
    }

    override fun onStop() {
        // The listener is detached before the controller stops, so no events are delivered while
        // the controller stops.
        mController?.setListener(null)
        mController?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        mController?.setListener(null)
        mController?.onDestroy()
        // Dropping the reference makes every later ?. call on the controller do nothing.
        mController = null
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // The controller handles back first; if it returns false, or the controller is
                // already null, the dialog closes through onCloseDialogRequested.
                if(!(mController?.onBackPressed() == true)) {onCloseDialogRequested()}
            }
        }
        return dialog
    }

    override fun isConnected() {

    }

    override fun notConnected() {

    }

    override fun getAllViews(v: View) {

    }

    override fun getTitle(): String {
        //empty
        return ""
    }

    override fun getPageNameForAnalytics(): String {
        return "UserFeedback_screen"
    }

    /**
     * Each read builds a new factory, but ViewModelProvider returns the instance already held in
     * this fragment's store, so the factory is used only on the first read.
     */
    private val directoryViewModel: DialogRatingViewModel
        get() = ViewModelProvider(
            this, DialogRatingViewModelFactory(
               requireActivity().application, getRatingRepository(), RatingMapper()
            )
        ).get(DialogRatingViewModel::class.java)

    private fun getRatingRepository() : RatingRepository {
        // The bearer token is read from UserLMS, and the resource used for ratings is looked up by
        // mResourceDbId, which onCreate must set before this runs.
        return RatingRepositoryImpl(null, PushUserRatingDataSourceImpl(requireContext(),
        (activity as MyAbstractActivity).retrofit.create(PushUserRatingApi::class.java),
        "Bearer " + UserLMS.getInstance(context).mToken,
        DataSourceRatingMapper())
            , GlobalRatingDbDataSourceImpl(requireContext().contentResolver,
                Resource.getResourceWithDbId(requireContext().contentResolver,mResourceDbId, true))
            , null, null
        )

    }

    /**
     * The presenter factory gets mRatingUiConfig, so the config decides how the pages of the pager
     * are built.
     */
    private fun getRatingPageViewComponent(inflater:LayoutInflater, container: ViewGroup?) : RatingPageViewComponent {
        return RatingPageViewComponent(inflater, container, RatingViewPagerAdapterImpl(
            inflater,
            PageViewManagerImpl(
                RatingPageViewPresenterFactory(mRatingUiConfig)
            )
        ))
    }

    override fun onSatisfactionScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics(
            "Satisfaction_screen",
        activity as MyAbstractActivity
        )
    }

    override fun onDifficultyScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics(
            "Difficulty_screen",
            activity as MyAbstractActivity
        )
    }

    override fun onDurationScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics(
            "Duration_screen",
            activity as MyAbstractActivity
        )
    }

    override fun onCommentScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics(
            "Comment_screen",
            activity as MyAbstractActivity
        )
    }

    override fun onCloseDialogRequested() {
        // Dismissing while allowing state loss lets the dialog close even after its state has been
        // saved.
        dismissAllowingStateLoss()
    }

    override fun onDoneButtonClick() {
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
            eventCategory = "userFeedback",
            eventAction = "userFeedback_STATUS",
            eventLabel = "userFeedback_status_DONE",
            activity as MyAbstractActivity)
    }

    override fun onCancelButtonClick() {
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
            eventCategory = "userFeedback",
            eventAction = "userFeedback_STATUS",
            eventLabel = "userFeedback_status_ABORTED",
            activity as MyAbstractActivity)
    }

    override fun onCommentEdited(status: RatingEventStatus) {
        sendFirebaseRatingEvents(status, "userFeedback_COMMENT")
    }

    override fun onSatisfactionEdited(status: RatingEventStatus) {
        sendFirebaseRatingEvents(status, "userFeedback_SATISFACTION")
    }

    override fun onDifficultyEdited(status: RatingEventStatus) {
        sendFirebaseRatingEvents(status, "userFeedback_DIFFICULTY")
    }

    override fun onDurationEdited(status: RatingEventStatus) {
        // The name of the duration input shows up in both the A/B event and the action: with
        // useSliderDuration true the action is userFeedback_DURATION_SLIDER, and with it false the
        // action is userFeedback_DURATION_PAD.
        val sliderStatus = if (mRatingUiConfig.useSliderDuration) "SLIDER" else "PAD"
        // The A/B-test event is sent only when the duration was set; for an unset duration, only
        // the rating event below is sent.
        if(status == RatingEventStatus.RES_SET) {
            mFragmentInheritanceHelper.sendFeedbackAbTestingEventAnalytics(
                eventCategory = "userFeedback_abTest_duration_fillUp",
                eventAction = sliderStatus,
                activity as MyAbstractActivity)
        }
        sendFirebaseRatingEvents(status, "userFeedback_DURATION_$sliderStatus")
    }

    private fun sendFirebaseRatingEvents(status: RatingEventStatus, action: String){
        // The when has no else, so it must list every RatingEventStatus; adding a new status needs
        // a new branch here.
        val eventStatus = when(status){
            RatingEventStatus.RES_SET -> "SET"
            RatingEventStatus.RES_NOT_SET -> "NOT_SET"
        }
        // The label is the lowercased action joined to the status; for example,
        // userFeedback_DURATION_SLIDER with RES_SET gives userfeedback_duration_slider_SET, and
        // only the action part is lowercased.
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
            eventCategory = "userFeedback",
            eventAction = action,
            eventLabel = "${action.lowercase(Locale.getDefault())}_$eventStatus",
            activity as MyAbstractActivity)
    }

    companion object {
        private const val ARGS_FRAG_RESOURCE_DB_ID = "FRAG_RESOURCE_DB_ID"
        private const val ARGS_FRAG_RESOURCE_VERS_ID = "FRAG_RESOURCE_VERS_ID"

        private const val ARGS_FRAG_USER_RATING_DATA = "FRAG_USER_RATING_DATA"
        private const val ARGS_FRAG_PROMO_ID = "FRAG_PROMO_ID"

        //les param pour les différentes fonc du rating
        private const val ARGS_FRAG_RATING_UI_CONFIG = "FRAG_RATING_UI_CONFIG"

        /**
         * The keys written here match the ones onCreate reads; both parcelables must not be null,
         * or onCreate fails at its !!.
         */
        fun newInstance(
            resourceDbId:String,
            resourceVersId:String,
            promoId:String,
            ratingData: UserRatingModule,
            ratingUiConfig: RatingUiConfig,
        ): DialogRatingFragment {
            val fragment = DialogRatingFragment()

            val args = Bundle()
            args.putString(ARGS_FRAG_RESOURCE_DB_ID, resourceDbId)
            args.putString(ARGS_FRAG_PROMO_ID, promoId)
            args.putString(ARGS_FRAG_RESOURCE_VERS_ID, resourceVersId)
            args.putParcelable(ARGS_FRAG_USER_RATING_DATA, ratingData)
            args.putParcelable(ARGS_FRAG_RATING_UI_CONFIG, ratingUiConfig)
            fragment.arguments = args

            return fragment
        }
    }
}
