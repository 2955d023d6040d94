/*
 * Presents a free-text comment page. It obtains a view from the resolver, shows the comment held
 * in the bound LiveData, and writes each text edit the view reports back into that same data
 * object. The class is both an observable for CommentPageEvents and a listener on its own view, so
 * onCommentTextChanged arrives from the view and changes the shared UserCommentRating in place.
 * The expected order is initViewMvc, then bindData. onAttached and onDetached bracket the page
 * being shown, and destroy drops both the view and the data reference.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserCommentRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.CommentDynamicStrategy
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.CommentAbTStrategyResolver
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.CommentPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.comments.CommentPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

class CommentPageViewPresenter(private val mViewResolver: CommentAbTStrategyResolver):
    BaseObservable<CommentPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserCommentRating>>, CommentPageEvents>,
    CommentPageEvents {

    private var mViewMvc: CommentPageViewMvc? = null
    private var mLiveData: MutableLiveData<Data<UserCommentRating>>? = null

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
    ): CommentPageViewMvc {
        // The view is resolved only on the first call and reused afterwards. Every call still
        // clears the text and registers this presenter as a listener again.
        if (mViewMvc == null) {
            mViewMvc = mViewResolver.getViewMvc(layoutInflater, container)
        }
        mViewMvc!!.setComment("")
        mViewMvc!!.registerListener(this)
        return mViewMvc!!
    }

    fun setComment(comment: String) {
        mViewMvc?.setComment(comment)
    }

    override fun destroy() {
        mViewMvc?.unregisterListener(this)
        mViewMvc = null
        mLiveData = null
    }

    override fun bindData(data: MutableLiveData<Data<UserCommentRating>>) {
        mLiveData = data
        // Both the LiveData value and its inner data must be non-null, or the double-bang throws.
        // The stored comment replaces the empty text that initViewMvc set.
        setComment(data.value!!.data!!.mComment)
    }

    override fun onAttached(dataObject: Any?) {
        // The safe cast turns a null dataObject, or one that is not a CommentDynamicStrategy, into
        // null before it reaches initialize.
        mViewMvc?.initialize(dataObject as? CommentDynamicStrategy)
    }

    override fun onDetached() {
        mViewMvc?.release()
    }

    override fun onCommentTextChanged(comment: String) {
        mLiveData?.let {
            // The edit is written into the existing object without setValue, so LiveData observers
            // are not notified. Before bindData runs, edits are dropped.
            it.value!!.data!!.mComment = comment
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        mViewMvc?.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mViewMvc?.unregisterListener(this)
    }
}
