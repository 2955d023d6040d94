/*
 * Presents a duration page that the view handles as a single count of minutes. The bound hours and
 * minutes are combined for the view, and the view's hours-and-minutes callbacks are written back
 * into the same UserDurationRating object. The view is resolved once and reused, and the presenter
 * registers itself as its listener both in initViewMvc and in registerToObservables. Attaching and
 * detaching do nothing for this page, and destroy drops the view and the data reference.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserDurationRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationAbTStrategyResolver
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.DurationPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

class DurationPageViewPresenter(private val mViewResolver: DurationAbTStrategyResolver):
    BaseObservable<DurationPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserDurationRating>>, DurationPageEvents>,
    DurationPageEvents
{
    private var mLiveData: MutableLiveData<Data<UserDurationRating>>? = null
    private var mViewMvc: DurationPageViewMvc? = null

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
    ): DurationPageViewMvc {
        // Later calls reuse the first view, so the inflater and container matter only on the first
        // call.
        if (mViewMvc == null) {
            mViewMvc = mViewResolver.getViewMvc(layoutInflater, container)
        }
        mViewMvc!!.registerListener(this)
        return mViewMvc!!
    }

    // notify is passed straight to the view, which decides what it controls. bindData passes false
    // when restoring stored values.
    fun setDuration(duration: Int, notify: Boolean = true) {
        mViewMvc?.setDuration(duration, notify)
    }

    override fun destroy() {
        mViewMvc?.unregisterListener(this)
        mViewMvc = null
        mLiveData = null
    }

    override fun bindData(data: MutableLiveData<Data<UserDurationRating>>) {
        mLiveData = data
        // For example, 2 hours and 15 minutes become 2 * 60 + 15 = 135 minutes for the view. The
        // LiveData value and its inner data must be non-null.
        val hoursInMinutes = data.value!!.data!!.mHoursSpent * 60
        setDuration(hoursInMinutes + data.value!!.data!!.mMinutesSpent, false)
    }

    override fun onAttached(dataObject: Any?) {}

    override fun onDetached() {}

    // The view delivers hours and minutes already split, and they are stored as given, in place
    // and without setValue, so LiveData observers are not notified. Before bindData runs, they are
    // ignored.
    override fun onDurationValueChanged(hours: Int, minutes: Int) {
        mLiveData?.let {
            it.value!!.data!!.mHoursSpent = hours
            it.value!!.data!!.mMinutesSpent = minutes
        }
    }

    // Runs the base observable registration, then attaches this presenter to the current view, if
    // there is one. unregisterFromObservables undoes both steps in the same order.
    override fun registerToObservables() {
        super.registerToObservables()
        mViewMvc?.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mViewMvc?.unregisterListener(this)
    }
}
