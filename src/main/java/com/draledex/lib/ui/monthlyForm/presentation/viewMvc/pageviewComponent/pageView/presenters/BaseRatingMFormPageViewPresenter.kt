package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormData
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel.MFL_NONE
import com.draledex.lib.ui.monthlyForm.presentation.entities.levelToString
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.RatingMonthlyFormViewMvc
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.RatingMonthlyFormViewMvcImpl
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

/**
 * Presenter whose will be responsible of controlling an object of [RatingMonthlyFormViewMvc].
 *
 * It can be used on a notation page.
 *
 * @param Event define the events whose can be triggered by [RatingMonthlyFormViewMvc].
 * @param DataType define the data type of [MonthlyFormData] whose will be used by the application.
 */
abstract class BaseRatingMFormPageViewPresenter<
        DataType: MonthlyFormData,
        Event: PageEvents>
    : BaseObservable<Event>(),
        PageViewPresenter<MutableLiveData<Data<DataType>>, Event>,
        RatingMonthlyFormViewMvc.Listener {

    // ------------------------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------------------------

    /** Defines the [RatingMonthlyFormViewMvc] to control. */
    protected var viewMvc: RatingMonthlyFormViewMvc? = null

    /** Defines the [Context] of this object. */
    protected var context: Context? = null

    /** Defines the [MutableLiveData] whose contains the data handled by this presenter. */
    protected var mLiveData: MutableLiveData<Data<DataType>>? = null

    // ------------------------------------------------------------------------------------------
    // METHODS
    // ------------------------------------------------------------------------------------------

    /**
     * Abstract method to get a level from the current data.
     *
     * @param data the data retrieves from the [MutableLiveData].
     * @return a [MonthlyFormRateLevel].
     */
    abstract fun getLevelFromData(data: DataType) : MonthlyFormRateLevel

    /**
     * Abstract method to put a generic level in the data.
     *
     * @param data whose have to be handled.
     * @param levelType to put in the data.
     */
    abstract fun putLevelInData(data: DataType, levelType: MonthlyFormRateLevel)

    /**
     * Title of the rating page. It is read once, when the view is bound.
     */
    protected abstract fun getTitleStr(): String

    /**
     * Subtitle shown under the title. It is read once, when the view is bound.
     */
    protected abstract fun getSubtitleStr(): String

    // ------------------------------------------------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------------------------------------------------

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): RatingMonthlyFormViewMvc {
        // A page may be inflated again, so the previous view is destroyed first and only the new
        // one stays bound to this presenter.
        viewMvc?.let {
            it.unregisterListener(this)
            it.destroy()
            viewMvc = null
        }

        // Must be set before the level text is built below, because that step reads context with a
        // non-null assertion.
        context = layoutInflater.context

        bindViewMvc(
            RatingMonthlyFormViewMvcImpl(
                layoutInflater, container
            )
        )

        // A new view always starts unrated. bindData later replaces this with the stored level.
        val level = MFL_NONE

        // The rating widget takes the enum ordinal as its value.
        viewMvc!!.setRateValue(level.ordinal)
        viewMvc!!.setRateTextLevel(level.levelToString(context!!))

        // With MFL_NONE this is always false, so the level text starts hidden while the helper
        // below starts shown.
        viewMvc!!.setRateTextLevelVisibility(
            (level.ordinal > MFL_NONE.ordinal),
            false,
        )

        viewMvc!!.setHelperText("Vous devez noter avec un minimum de 1 étoile jusqu'à 5 étoiles")
        viewMvc!!.setHelperVisibility(true, false)

        return viewMvc!!
    }

    /**
     * Must run after initViewMvc, since it asserts that viewMvc and context are set. When the live
     * data holds no value or no data, nothing is bound, and later rating changes are not written
     * back.
     */
    override fun bindData(data: MutableLiveData<Data<DataType>>) {
        val contenu = data.value?.data

        if (contenu != null) {
            mLiveData = data

            val level = getLevelFromData(contenu)

            viewMvc!!.setRateValue(level.ordinal)
            viewMvc!!.setRateTextLevel(level.levelToString(context!!))
            viewMvc!!.setRateTextLevelVisibility(
                (level.ordinal > MFL_NONE.ordinal),
                false
            )
            // The helper prompt stays visible only while no rating is chosen.
            viewMvc!!.setHelperVisibility(
                (level.ordinal == MFL_NONE.ordinal),
                false
            )
        }
    }

    override fun destroy() {
        // Unregister before destroying so the old view can no longer call back into this
        // presenter.
        viewMvc?.unregisterListener(this)
        viewMvc?.destroy()
        viewMvc = null

        context = null
        mLiveData = null
    }

    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    // ------------------------------------------------------------------------------------------
    // INTERNAL EVENTS
    // ------------------------------------------------------------------------------------------

    override fun onRatingValueChanged(value: Int) {
        // The view reports an Int, which is mapped back to a level before it is shown and stored.
        val retrievedDataValue = MonthlyFormRateLevel.getRateTypeFromInt(value)

        viewMvc?.let { mvc ->
            mvc.setRateTextLevel(retrievedDataValue.levelToString(context!!))
            mvc.setHelperVisibility(MFL_NONE.ordinal == retrievedDataValue.ordinal, false)
            mvc.setRateTextLevelVisibility(
                retrievedDataValue.ordinal > MFL_NONE.ordinal,
                false
            )
        }

        // Writes into the bound data object in place. The LiveData value is not set again, so its
        // observers are not notified. Throws if the value or its data was cleared after binding.
        mLiveData?.let { putLevelInData(it.value!!.data!!, MonthlyFormRateLevel.getRateTypeFromInt(value)) }
    }

    // ------------------------------------------------------------------------------------------
    // BIND METHODS
    // ------------------------------------------------------------------------------------------

    /**
     * Internal method to bind a new object ([RatingMonthlyFormViewMvc]) whose will be handled by
     * this presenter.
     *
     * @param viewMvc whose have to be controlled.
     */
    private fun bindViewMvc(viewMvc: RatingMonthlyFormViewMvc) {
        // The listener, title and subtitle are all set before the view is stored in the field.
        this.viewMvc = viewMvc
            .also { it.registerListener(this) }
            .also { it.setTitle(getTitleStr()) }
            .also { it.setSubtitle(getSubtitleStr()) }
    }

}
