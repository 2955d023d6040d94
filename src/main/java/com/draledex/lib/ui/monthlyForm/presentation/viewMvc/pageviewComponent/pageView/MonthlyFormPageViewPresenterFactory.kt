/*
 * Turns integer page type ids into fresh page presenters for the monthly form pager. Each id is
 * the ordinal of a MonthlyFormPageTypes constant, so valid ids run from 0 for the intro to 6 for
 * the conclusion. createPageViewPresenter() matches an id against those ordinals and builds the
 * matching presenter. An id with no match throws. getTypeCount() gives the number of constants, so
 * the count and the range of valid ids both come from the same enum.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.ConclusionPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.IntroPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingAccompagnementPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingAccueilPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingContenuPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingFormateurPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingToolsPageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenterFactory
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data

class MonthlyFormPageViewPresenterFactory : PageViewPresenterFactory<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents> {

    /**
     * Every constant returns its own ordinal, so ids follow declaration order: MPT_INTRO is 0,
     * MPT_RATING_FORMATEUR is 3 and MPT_CONCLUSION is 6. Reordering or inserting constants changes
     * the ids of those that follow.
     */
    enum class MonthlyFormPageTypes : PageTypes {
        MPT_INTRO {
            override fun getId(): Int { return this.ordinal }
        },
        MPT_RATING_ACCUEIL {
            override fun getId(): Int { return this.ordinal }
        },
        MPT_RATING_CONTENU {
            override fun getId(): Int { return this.ordinal }
        },
        MPT_RATING_FORMATEUR {
            override fun getId(): Int { return this.ordinal }
        },
        MPT_RATING_TOOLS {
            override fun getId(): Int { return this.ordinal }
        },
        MPT_RATING_ACCOMPAGNEMENT {
            override fun getId(): Int { return this.ordinal }
        },
        MPT_CONCLUSION {
            override fun getId(): Int { return this.ordinal }
        }
    }


    /**
     * Each call builds a new presenter instance. For example, id 3 equals
     * MPT_RATING_FORMATEUR.getId(), so the call returns a new RatingFormateurPageViewPresenter.
     */
    override fun createPageViewPresenter(pageTypeId: Int) : PageViewPresenter<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents> {
        val pageViewPresenter = when (pageTypeId) {
            MonthlyFormPageTypes.MPT_INTRO.getId() -> {
                IntroPageViewPresenter()
            }
            MonthlyFormPageTypes.MPT_RATING_ACCUEIL.getId() -> {
                RatingAccueilPageViewPresenter()
            }
            MonthlyFormPageTypes.MPT_RATING_CONTENU.getId() -> {
                RatingContenuPageViewPresenter()
            }
            MonthlyFormPageTypes.MPT_RATING_FORMATEUR.getId() -> {
                RatingFormateurPageViewPresenter()
            }
            MonthlyFormPageTypes.MPT_RATING_TOOLS.getId() -> {
                RatingToolsPageViewPresenter()
            }
            MonthlyFormPageTypes.MPT_RATING_ACCOMPAGNEMENT.getId() -> {
                RatingAccompagnementPageViewPresenter()
            }
            MonthlyFormPageTypes.MPT_CONCLUSION.getId() -> {
                ConclusionPageViewPresenter()
            }
            else -> {
                // Any id outside 0..6, such as -1 or 7, ends up here and fails with a
                // RuntimeException whose message includes the TAG and the rejected id.
                throw RuntimeException("${TAG(this)} - createPageViewPresenter() - Error! Unknown pageType: $pageTypeId")
            }
        }
        // The branches build different presenter classes, so the result is cast to the generic
        // presenter type. At runtime the type arguments of that cast are not checked.
        @Suppress("UNCHECKED_CAST")
        return pageViewPresenter as PageViewPresenter<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents>
    }


    /**
     * Returns 7 with the current constants, which is one more than the highest id that
     * createPageViewPresenter accepts.
     */
    override fun getTypeCount() : Int {
        return MonthlyFormPageTypes.values().size
    }
}
