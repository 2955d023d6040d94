/*
 * Drives the monthly form pager, a ViewPager2 with a TabLayout of dots, from the previous, next
 * and send buttons. Next and send first look up the current page's rating in the form held in
 * mData. Events from every page presenter arrive at the one mListenerAdapter, which turns the
 * page, opens help URLs or passes termination on to the listeners. Each page change goes to a
 * MonthlyFormPagerChangeListener, which is given the adapter, the three buttons and the tabs.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapterImpl
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPagerChangeListener
import com.draledex.module_presentation_base.components.pageViewComponent.component.BasePageViewComponent
import com.draledex.module_presentation_base.livedata.Data
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.studilib.R

/**
 * The pager of the monthly form: intro, the rating pages and the conclusion, with the previous,
 * next and send buttons and the page dots.
 */
class MonthlyFormPageViewComponent(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    adapter: MonthlyFormViewPagerAdapterImpl
) : BasePageViewComponent<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents, MonthlyFormPageTypes, MonthlyFormPageViewComponent.Listener>(adapter) {

    /**
     * Adds the send request to the base listener events; a close on the conclusion page arrives as
     * the base onTerminateClicked.
     */
    interface Listener : BasePageViewComponent.Listener {
        fun onSendFormClicked()
    }

    override val mPager: ViewPager2
    private val mTabLayout: TabLayout

    /**
     * One object serves every page type, because MonthlyFormPageEvents joins all the page event
     * interfaces; start moves from the intro to the first question.
     */
    override val mListenerAdapter = object : MonthlyFormPageEvents {
        override fun onStartClicked() = goToNextPage()
        override fun onDataProtectionClicked() = openUrl(R.string.url_confidientiality_conditions)
        override fun onCloseClicked() = listeners.forEach { it.onTerminateClicked() }
        override fun onFAQClicked() = openUrl(R.string.url_faq)
        override fun onRatingAccueilSelected(value: Int) {}
        override fun onRatingContenuSelected(value: Int) {}
        override fun onRatingFormateurSelected(value: Int) {}
        override fun onRatingToolsSelected(value: Int) {}
        override fun onRatingAccompagnementSelected(value: Int) {}
    }

    init {
        // The root must be set first because the findViewById calls below search it; attachToRoot
        // is false, so the caller places the view.
        setRootView(inflater.inflate(R.layout.monthlyform_pager, parent, false))
        mPager = findViewById(R.id.mf_pager)
        mTabLayout = findViewById(R.id.mf_tab_layout)
        val previous = findViewById<View>(R.id.mf_previous_button)
        val next = findViewById<View>(R.id.mf_next_button)
        val send = findViewById<View>(R.id.mf_send_button)
        previous.setOnClickListener { goToPreviousPage() }
        // A rating page is left only once rated ("Vous devez noter avec un minimum de 1 étoile").
        next.setOnClickListener { if (isPageRated()) goToNextPage() }
        // Send leaves the pager where it is; the conclusion is shown only when
        // onFormSentSuccessfully is called.
        send.setOnClickListener { if (isPageRated()) listeners.forEach { it.onSendFormClicked() } }
        // Pages change by the buttons only, so the conclusion is reached once the form is sent.
        mPager.isUserInputEnabled = false
        mPager.registerOnPageChangeCallback(MonthlyFormPagerChangeListener(adapter, previous, next, send, mTabLayout))
    }

    /**
     * Lets callers pass the page types as an Array; the spread hands them to the base vararg
     * initialize in the same order.
     */
    fun initialize(pages: Array<MonthlyFormPageTypes>) = initialize(*pages)

    override fun initView(pages: List<MonthlyFormPageTypes>) {
        super.initView(pages)
        // attach() needs the pager to already have its adapter; the empty tab callback leaves
        // every tab unlabelled, so the tabs serve as dots.
        TabLayoutMediator(mTabLayout, mPager) { _, _ -> }.attach()
    }

    /** False on a rating page that has no level yet; true on the other pages. */
    private fun isPageRated(): Boolean {
        // With no form loaded yet, nothing is checked and moving on is allowed.
        val form = mData?.value?.data ?: return true
        // Matches the current page's view type against each rating type id. For example, on the
        // MPT_RATING_TOOLS page with toolsRating.level still MFL_NONE, the result is false and
        // next is ignored.
        val level = when (mAdapter.getItemViewType(mPager.currentItem)) {
            MonthlyFormPageTypes.MPT_RATING_ACCUEIL.id -> form.accueilRating.level
            MonthlyFormPageTypes.MPT_RATING_CONTENU.id -> form.contenuRating.level
            MonthlyFormPageTypes.MPT_RATING_FORMATEUR.id -> form.formateurRating.level
            MonthlyFormPageTypes.MPT_RATING_TOOLS.id -> form.toolsRating.level
            MonthlyFormPageTypes.MPT_RATING_ACCOMPAGNEMENT.id -> form.accompagnementRating.level
            else -> return true
        }
        return level != MonthlyFormRateLevel.MFL_NONE
    }

    /** Shows the conclusion. */
    fun onFormSentSuccessfully() = goToPage(mAdapter.itemCount - 1)

    private fun openUrl(urlId: Int) {
        // FLAG_ACTIVITY_NEW_TASK lets the viewer start from a context that may not be an Activity.
        getContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
