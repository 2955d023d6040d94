/*
 * Shows the monthly form in a dialog that cannot be cancelled, full screen on phones and fixed
 * size on tablets. In onCreate it builds the chain from network client through data source, rules,
 * repository and use case to the view model, then gives that view model to a controller.
 * onCreateView builds the paged view and binds it and the view lifecycle to the controller. Later
 * lifecycle calls and back presses go to the controller first, and its success or failure
 * callbacks are passed on to an optional outer listener. newInstance may put a form id and version
 * in the arguments, and these pick the release the repository receives.
 */
package com.draledex.lib.ui.monthlyForm.presentation

import android.app.Dialog
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.monthlyForm.data.UserMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.datasource.MonthlyFormApi
import com.draledex.lib.ui.monthlyForm.datasource.PushMonthlyFormRemoteDataSourceImpl
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesImpl
import com.draledex.lib.ui.monthlyForm.domain.entities.AppMonthlyFormSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.usecases.UserMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.viewModel.MonthlyFormViewModel
import com.draledex.lib.ui.monthlyForm.presentation.viewModel.MonthlyFormViewModelFactory
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.MonthlyFormViewMvc
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.MonthlyFormViewMvcImpl
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPageViewComponent
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapterImpl
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageViewPresenterFactory
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.studilib.R

class MonthlyFormFragment : DialogFragment(), MonthlyFormController.Listener{
    private lateinit var mViewMvc: MonthlyFormViewMvc
    private lateinit var mController: MonthlyFormController
    private var mListener: MonthlyFormListener? = null
    /**
     * Set on the first onStart, so the controller gets onStart once per fragment instance and
     * onResume on every later start. It is not saved, so a recreated fragment calls onStart again.
     */
    private var mControllerInitialized: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = getViewModel()

        // Built in onCreate so it already exists when onCreateView binds the view. It is rebuilt
        // with every fragment instance, while the view model it wraps is kept by the
        // ViewModelProvider.
        mController = MonthlyFormController(viewModel, CircleProgressDialog(requireContext(), false))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mViewMvc = MonthlyFormViewMvcImpl(getPageViewComponent(inflater, container))
        mController.bindViewMvc(mViewMvc)
        // Uses the view lifecycle rather than the fragment's, so observers end with each view and
        // do not pile up when the view is recreated.
        mController.bindViewLifeCycleOwner(viewLifecycleOwner) //on bind le livedata au lifecycle

        // Restores only after both bindings, so the controller has a view to apply the saved state
        // to.
        if (savedInstanceState != null) {
            mController.onRestoreInstanceState(savedInstanceState)
        }

        return mViewMvc.rootView
    }

    override fun onStart() {
        super.onStart()
        // The controller can reach this fragment only between onStart and onStop. Outcomes it
        // reports while stopped are not forwarded from here.
        mController.setListener(this)
        if(mControllerInitialized) {
            mController.onResume()
        } else {
            mController.onStart()
            mControllerInitialized = true
        }
    }

    override fun onStop() {
        mController.setListener(null)
        mController.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Drops the outer listener as well, so nothing is told after destruction.
        mListener = null
        mController.setListener(null)
        mController.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Blocks dismissal by an outside touch. Back is handled by the dialog's own onBackPressed
        // below instead.
        isCancelable = false
        val window = dialog?.window
        if(window != null) {
           //Set the color of status bar
            window.statusBarColor = context?.resources?.getColor(R.color.monthlyform_green_color)!!

            // Set sliding animation transitions
            window.attributes?.windowAnimations = R.style.MonthlyformDialogAnimation
            // Only tablets get a fixed size from dimens. On phones the size comes from the theme.
            if (mIsTablet) {
                val height = resources.getDimension(R.dimen.ic_rating_dialog_height).toInt()
                val width = resources.getDimension(R.dimen.ic_rating_dialog_width).toInt()
                window.setLayout(width, height)
            }
        }
    }

    /**
     * Read from resources on each use, so it follows the qualifiers of the current configuration.
     */
    private val mIsTablet: Boolean get() { return resources.getBoolean(R.bool.isTablet)}

    @StyleRes
    override fun getTheme(): Int {
        //Dialog theme on tablets
        return if(mIsTablet) R.style.ThemeOverlay_AppCompat_Dialog
        else R.style.rating_fragment_dialog

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
       //Override the onBackPressed method in order to notify the listener
        return object : Dialog(requireActivity() , theme){
            override fun onBackPressed() {
                // When the controller does not consume back, the dialog is not dismissed here. The
                // listener only learns of the cancel, and closing is left to it.
                if(!mController.onBackPressed()){
                    mListener?.onMonthlyFormCanceled()
                }
            }
        }
    }

    /**
     * A listener for whole life cycle
     */
    fun setListener(listener: MonthlyFormListener?) {
        mListener = listener
    }


    private fun getViewModel(): MonthlyFormViewModel{
            val service = createNetworkClient(getString(R.string.PREFIX_LMS_URL), false).create(MonthlyFormApi::class.java)

        // The endpoint is the API prefix with "/v1/responses" added. The token is the stored user
        // token with "Bearer " in front.
        val dataSource: PushMonthlyFormRemoteDataSourceImpl = PushMonthlyFormRemoteDataSourceImpl(
            url = getString(R.string.PREFIX_API_MONTHLY_FORM_URL)+"/v1/responses",
            token = "Bearer ${UserLMS.getInstance(context).mToken}",
            api = service
        )
        val rules = MonthlyFormRulesImpl()

        val appSource = AppMonthlyFormSource(appCodeVersion = getAppVersionCode())

        val repository = UserMonthlyFormRepositoryImpl(dataSource, rules, appSource, getRelease())

        val monthlyFormUC = UserMonthlyFormUseCase(repository)

        // Scoped to this fragment. If a view model already exists it is returned, and the factory
        // and freshly built use case are not used, although the whole chain is still built.
        val viewModel = ViewModelProvider(
            this,
            MonthlyFormViewModelFactory(monthlyFormUC)
        ).get(MonthlyFormViewModel::class.java)

        return viewModel
    }


    /**
     * Returns null when there are no arguments or no id key. For example, newInstance with id 4
     * and version 2 stores both, and this returns a release of 4 and 2.
     */
    private fun getRelease(): MonthlyFormRelease? = arguments?.takeIf { it.containsKey(ARG_FORM_ID) }
        ?.let { MonthlyFormRelease(it.getInt(ARG_FORM_ID), it.getInt(ARG_FORM_VERSION)) }

    private fun getAppVersionCode(): String{
        // Returns "0" when the package lookup fails. Otherwise the long version code becomes a
        // string, so versionCode 123 gives "123".
        val pInfo: PackageInfo = try{
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0.toString()
        }
        return PackageInfoCompat.getLongVersionCode(pInfo).toString()
    }

    /**
     * The presenter factory feeds the page manager, the manager feeds the adapter, and the adapter
     * feeds the component that inflates under the parent.
     */
    private fun getPageViewComponent(inflater: LayoutInflater, parent: ViewGroup?): MonthlyFormPageViewComponent {
        val pageWrapper = MonthlyFormPageViewPresenterFactory()
        val pageViewManager =
            PageViewManagerImpl(pageWrapper)
        val adapter = MonthlyFormViewPagerAdapterImpl(inflater, pageViewManager)
        return MonthlyFormPageViewComponent(inflater, parent, adapter)
    }

    companion object{
        private const val ARG_FORM_VERSION  = "arg_monthly_form_version"
        private const val ARG_FORM_ID       = "arg_monthly_form_id"
        const val FRAGMENT_TAG: String      = "MonthlyFormFragment"

        /** The form of [release], the one the server announced; the rules' own without it. */
        @JvmStatic
        fun newInstance(release: MonthlyFormRelease? = null) = MonthlyFormFragment().apply {
            // With no release the arguments stay unset, so getRelease gives null and the
            // repository gets no release.
            if (release != null) arguments = Bundle().apply {
                putInt(ARG_FORM_ID, release.id)
                putInt(ARG_FORM_VERSION, release.version)
            }
        }
    }

    /**
     * Listener notified of the monthly form outcome
     */
    interface MonthlyFormListener {
        /**
         * Called upon monthly form ended
         */
        fun onMonthlyFormTerminated()

        fun onMonthlyFormFailed(cause: MonthlyFormFailureCause)

        /**
         * Called upon dialog cancel
         */
        fun onMonthlyFormCanceled()
    }



    /**
     * Passes the controller's success on under the outer listener's name. It is dropped when no
     * listener is set.
     */
    override fun onMonthlyFormTerminatedWithSuccess() {
        mListener?.onMonthlyFormTerminated()
    }

    /**
     * Passes the failure cause on unchanged, and nothing happens without a listener.
     */
    override fun onMonthlyFormFailed(cause: MonthlyFormFailureCause) {
        mListener?.onMonthlyFormFailed(cause)
    }
}
