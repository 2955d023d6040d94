/*
 * Places pages at fixed positions: the intro at 0, the first question at 1, the last question just
 * before the last page and the conclusion last. For seven pages, positions 1 to 5 are questions,
 * and isLastQuestionItem(5) and isLastItem(6) are true; itemCount comes from the base adapter.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter

import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter
import com.draledex.module_presentation_base.livedata.Data

class MonthlyFormViewPagerAdapterImpl(
    inflater: LayoutInflater,
    pageViewManager: PageViewManagerImpl<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents>
) : ViewPagerAdapter<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents>(inflater, pageViewManager),
    MonthlyFormViewPagerAdapterHelper {

    override fun isFirstItem(position: Int) = position == 0

    override fun isFirstQuestionItem(position: Int) = position == 1

    override fun isLastQuestionItem(position: Int) = position == itemCount - 2

    override fun isLastItem(position: Int) = position == itemCount - 1
}
