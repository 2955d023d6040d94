/*
 * Shows a three-level catalog browser (categories, sub-categories, courses) whose data comes from
 * ElephormViewModel and whose screens are drawn by an ElephormViewManager chosen by screen
 * orientation. The ViewModel reports fetch progress through its Listener callbacks. Clicks and
 * back gestures come in through the view manager's Listener, update the ViewModel's current
 * category and sub-category, and bind the next level. The current selection is saved as list
 * positions and reapplied once categories are fetched again. Both listeners are attached in
 * onStart and detached in onStop, so callbacks reach the activity only while it is started.
 */
package com.draledex.lib.ui.mediastore.elephorm

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.ElephormViewManager
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.LandscapeElephormViewManager
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.PortraitElephormViewManager
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator.LandscapeViewManagerAnimator
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator.PortraitViewManagerAnimator
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator.ViewManagerAnimator
import com.draledex.lib.ui.mediastore.elephorm.viewModel.ElephormViewModel
import com.draledex.lib.ui.mediastore.elephorm.viewModel.ElephormViewModelFactory
import com.studilib.R

class ElephormActivity : MyAbstractActivity(), ElephormViewManager.Listener, ElephormViewModel.Listener {


    companion object {
        /**
         * Bundle keys holding the positions of the selected category and sub-category in their
         * lists.
         */
        private const val BUNDLE_CATEGORY_POSITION = "BUNDLE_CATEGORY_POSITION"
        private const val BUNDLE_SUB_CATEGORY_POSITION = "BUNDLE_SUB_CATEGORY_POSITION"
    }


    private lateinit var mContainerView: ViewGroup
    private lateinit var mProgressBar: ProgressBar

    private lateinit var mViewModel: ElephormViewModel

    /**
     * Tells the first onStart, which fetches and binds data, apart from later ones, which only
     * resume the view manager.
     */
    private var mIsActivityStarted = false
    private lateinit var mViewManagerAnimator: ViewManagerAnimator
    private lateinit var mViewManager: ElephormViewManager
    /**
     * Set to false when a selection is restored, so that the next bind rebuilds the screens
     * without the animator, then set back to true.
     */
    private var mUseAnimation = true

    private var mInstanceHasToBeRestored = false
    /**
     * -1 means no position was saved, or indexOf found no match when saving.
     */
    private var mRestoredCategoryPosition : Int = -1
    private var mRestoredSubCategoryPosition : Int = -1

    private lateinit var mDefaultTitle: String


    ///CYCLE LIFE--------------------------------------------------------------------



    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elephorm)
        this.mProgressBar = this.findViewById(R.id.elephorm_progressBar)
        this.mContainerView = this.findViewById(R.id.elephorm_main_layout)
        this.mDefaultTitle = this.getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)

        //ToolBar & Actionbar
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowTitleEnabled(true)
        this.supportActionBar?.title = this.mDefaultTitle

        /* ViewManager configuration */
        val config: Configuration = this.resources.configuration
        // The orientation picks a matching manager and animator pair, and the manager's removal
        // delay is taken from that same animator.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mViewManagerAnimator = LandscapeViewManagerAnimator()
            this.mViewManager = LandscapeElephormViewManager(this.applicationContext, this.mContainerView, ElephormViewProvider(this.supportFragmentManager))
        } else {
            this.mViewManagerAnimator = PortraitViewManagerAnimator()
            this.mViewManager = PortraitElephormViewManager(this.applicationContext, this.mContainerView, ElephormViewProvider(this.supportFragmentManager))
        }

        this.mViewManager.setRemovingViewDelay(this.mViewManagerAnimator.REMOVING_VIEW_DELAY)

        /* ViewModel configuration */
        this.mViewModel = this.getViewModel()

        // On recreation the saved positions are only recorded here, because categories may not be
        // loaded yet; restoreInstance applies them after a successful fetch.
        if(savedInstanceState != null) {
            this.onRestoreInstance(savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        // Attached on every start because onStop detaches them.
        this.mViewModel.setListener(this)
        this.mViewManager.setListener(this)
        this.mViewManager.setEventsListener(this.mViewManagerAnimator)

        if(this.mIsActivityStarted) {
            this.mViewManager.onResume()
        } else {
            // On the first start the categories are requested and then bindDataToView is also
            // called. That bind does nothing while the list is empty, but it draws at once if the
            // retained ViewModel already holds categories.
            this.mViewModel.fetchCategories(this)
            this.mViewManager.onStart()
            this.bindDataToView()
            this.mIsActivityStarted = true
        }
    }

    override fun onStop() {
        this.mViewModel.setListener(null)
        this.mViewManager.setListener(null)
        this.mViewManager.setEventsListener(null)
        this.mViewManager.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Positions are stored rather than objects. For example, the third category with its first
        // sub-category saves 2 and 0. With no current category nothing is written, and
        // onRestoreInstance then returns early.
        if(this.mViewModel.mCategoryList.isNotEmpty()) {
            this.mViewModel.mCurrentCategory?.let { category ->
                outState.putInt(BUNDLE_CATEGORY_POSITION, this.mViewModel.mCategoryList.indexOf(category))
                this.mViewModel.mCurrentSubCategory?.let {
                    outState.putInt(BUNDLE_SUB_CATEGORY_POSITION, category.mSubCategories.indexOf(it))
                }
            }
        }
    }


    ///NAVIGATION--------------------------------------------------------------------


    override fun onBackPressed() {
        // The view manager gets the back press first, for example to close an inner level. The
        // default behaviour runs only when it returns false.
        if(this.mViewManager.onBackClicked()) {
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow follows the same path as the system back button.
            android.R.id.home -> {
                this.onBackPressed()
                true
            } else -> super.onOptionsItemSelected(item)
        }
    }


    ///CALLBACK----------------------------------------------------------------------


    override fun onSwipedBack() {
        this.onBackPressed()
    }


    ///REQUESTS----------------------------------------------------------------------


    override fun onFetchCategoriesSuccess() {
        this.showProgressBar(false)
        // The saved selection must be put back into the ViewModel before binding, so that
        // bindDataToView can rebuild the sub-category and course levels too.
        if(this.mInstanceHasToBeRestored) {
            this.restoreInstance()
        }
        this.bindDataToView()
    }


    override fun onFetchCategoriesFailed() {
        this.showProgressBar(false)
        this.showErrorMessageDialog()
    }


    override fun onFetchCategoriesInProgress() {
        this.showProgressBar(true)
    }


    ///VIEWS-------------------------------------------------------------------------


    override fun onCategoryClicked(position: Int) {
        // The sub-category is cleared first so that one from a previously chosen category is not
        // kept. The !! below relies on the value set on the next line.
        this.mViewModel.mCurrentSubCategory = null
        this.mViewModel.mCurrentCategory = this.mViewModel.mCategoryList[position]
        this.bindSubCategoryView(this.mViewModel.mCurrentCategory!!)
    }


    override fun onSubCategoryClicked(position: Int) {
        // Assumes a category is selected, because sub-category positions are read from
        // mCurrentCategory.
        this.mViewModel.mCurrentSubCategory = this.mViewModel.mCurrentCategory!!.mSubCategories[position]
        this.bindCoursesView(this.mViewModel.mCurrentSubCategory!!)
    }


    override fun onCourseClicked(id: String) {
        val intent = Intent(this, ElephormCourseContentActivity::class.java)
        val bundle = Bundle()
        // The course id goes under the key "id_course" for ElephormCourseContentActivity.
        bundle.putString("id_course", id)
        intent.putExtras(bundle)
        this.startActivity(intent)
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }


    override fun onCategoryUnselected() {
        this.mViewModel.mCurrentCategory = null
    }


    override fun onSubCategoryUnselected() {
        this.mViewModel.mCurrentSubCategory = null
    }


    override fun onViewTitleChanged(title: String, subtitle: String) {
        this.supportActionBar?.title = title
        // An empty subtitle is replaced by the default screen title, so the action bar always
        // shows a subtitle after this call.
        if(subtitle.isNotEmpty()) {
            this.supportActionBar?.subtitle = subtitle
        } else {
            this.supportActionBar?.subtitle = this.mDefaultTitle
        }
    }


    //VIEW BINDING-----------------------------------------------------------------


    private fun bindCategoryView(categoryList: List<ElephormCategory>) {
        val title = this.getString(R.string.elephorm_topbar_title_catalog)
        // toList passes the view manager a copy of the list, not the list it was given.
        this.mViewManager.bindCategoryView(title, categoryList.toList())
    }


    private fun bindCoursesView(subcategory: ElephormCategory) {
        this.mViewManager.bindCoursesView(subcategory.mTitle, subcategory.mId)
    }


    private fun bindSubCategoryView(category: ElephormCategory) {
        this.mViewManager.bindSubCategoryView(category.mTitle, category.mId, category.mSubCategories.toList())
    }


    private fun bindDataToView() {
        // Binds nothing until categories exist, so an early call from onStart is harmless.
        if(this.mViewModel.mCategoryList.isNotEmpty()) {

            if(this.mUseAnimation) {
                this.mViewManager.bindCategoryView(
                    this.getString(R.string.elephorm_topbar_title_catalog),
                    this.mViewModel.mCategoryList.toList()
                )
                // Levels are bound in order (categories, then sub-categories, then courses), and
                // each deeper level only when a selection exists at the level above it.
                this.mViewModel.mCurrentCategory?.let { category ->
                    this.bindSubCategoryView(category)
                    this.mViewModel.mCurrentSubCategory?.let { subcategory ->
                        this.bindCoursesView(subcategory)
                    }
                }

            } else {
                //Bind category view without animation
                this.mViewManager.setEventsListener(null)
                this.mViewManager.bindCategoryView(
                    this.getString(R.string.elephorm_topbar_title_catalog),
                    this.mViewModel.mCategoryList.toList()
                )

                this.mViewModel.mCurrentCategory?.let { category ->

                    //Bind subcategory view without animation
                    this.mViewManager.bindSubCategoryView(category.mTitle, category.mId, category.mSubCategories.toList())

                    this.mViewModel.mCurrentSubCategory?.let { subcategory ->
                        //Bind course view without animation
                        this.mViewManager.bindCoursesView(subcategory.mTitle, subcategory.mId)
                    }
                }

                // The instant bind is used only once; later binds animate again.
                this.mUseAnimation = true
                this.mViewManager.setEventsListener(this.mViewManagerAnimator)
            }
        }
    }


    ///OTHERS------------------------------------------------------------------------


    private fun onRestoreInstance(savedInstanceState: Bundle) {
        // No category key means nothing was selected when the state was saved, so the animated
        // path stays on.
        if(!(savedInstanceState.containsKey(BUNDLE_CATEGORY_POSITION)))
        {
            return
        }
        this.mUseAnimation = false
        // If the retained ViewModel still holds a current category, its selection is already
        // correct and the saved positions are ignored.
        if(this.mViewModel.mCurrentCategory == null) {
            this.mRestoredCategoryPosition = savedInstanceState.getInt(BUNDLE_CATEGORY_POSITION)
            if(savedInstanceState.containsKey(BUNDLE_SUB_CATEGORY_POSITION)) {
                this.mRestoredSubCategoryPosition = savedInstanceState.getInt(BUNDLE_SUB_CATEGORY_POSITION)
            }
            // A saved category index of -1, from an indexOf miss, leaves nothing to restore.
            this.mInstanceHasToBeRestored = this.mRestoredCategoryPosition != -1
        }
    }


    private fun restoreInstance() {
        if(this.mRestoredCategoryPosition != -1) {
            // getOrNull guards against a list that changed between sessions. For example, position
            // 3 in a two-item list gives null, so no category is selected.
            this.mViewModel.mCurrentCategory = this.mViewModel.mCategoryList.getOrNull(this.mRestoredCategoryPosition)
            if(this.mRestoredSubCategoryPosition != -1) {
                this.mViewModel.mCurrentSubCategory = this.mViewModel.mCurrentCategory?.mSubCategories?.getOrNull(this.mRestoredSubCategoryPosition)
            }
            // Cleared only inside this check, so a later successful fetch does not apply the
            // positions again.
            this.mInstanceHasToBeRestored = false
        }
    }


    private fun getViewModel() : ElephormViewModel {
        val factory: ViewModelProvider.Factory = ElephormViewModelFactory(this.application)
        // ViewModelProvider scoped to the activity returns the same ViewModel after a
        // configuration change, which is why bindDataToView can find categories already loaded.
        return ViewModelProvider(this, factory).get(ElephormViewModel::class.java)
    }


    private fun showProgressBar(show: Boolean) {
        if(show) {
            this.mProgressBar.visibility = View.VISIBLE
            this.mProgressBar.isEnabled = true
        } else {
            this.mProgressBar.visibility = View.GONE
            this.mProgressBar.isEnabled = false
        }
    }


    private fun showErrorMessageDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // Not cancelable, so the user must choose between retrying the fetch and closing the
        // activity.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage(this.getString(R.string.elephorm_error_message_catalog))
        alertDialogBuilder.setPositiveButton(this.getString(R.string.button_retry))
        { _, _ ->
            this.mViewModel.fetchCategories(this)
        }
        alertDialogBuilder.setNegativeButton(this.getString(R.string.button_quit))
        { _, _ ->
            this.finish()
        }
        alertDialogBuilder.show()
    }


    override fun getPageNameForAnalytics(): String {
        // Same string resource as the default action bar title.
        return this.getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
    }


    ///UNUSED------------------------------------------------------------------------


    override fun isConnected() {}


    override fun notConnected() {}


    override fun userDataUpdated() {}


}
