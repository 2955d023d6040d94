/*
 * Builds the rating-request bottom dialog and reports its two button taps to registered listeners.
 * The constructor inflates the layout, binds every view to a lateinit field, and then fills the
 * dialog. Whether moduleRate is empty decides which of the two middle sections is shown and filled
 * with text. After setup, the only work left is forwarding OK and cancel clicks to each Listener.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewMvc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class RequestRatingViewMvc(inflater: LayoutInflater, parent: ViewGroup?,
                             moduleRate: String): BaseObservableViewMvc<RequestRatingViewMvc.Listener>() {

    /**
     * These two layouts are alternatives: mMiddleLayout shows the rate text and
     * mMiddleLayoutNoRating shows the fallback text. initDialogTexts always leaves exactly one of
     * them visible.
     */
    private lateinit var mMiddleLayout: RelativeLayout
    private lateinit var mMiddleLayoutNoRating: RelativeLayout
    private lateinit var mDialogTopNoRatingTextView: TextView
    private lateinit var mDialogBottomNoRatingTextView: TextView
    private lateinit var mPositiveButton: Button
    private lateinit var mNegativeButton: Button
    private lateinit var mTitleTextView: TextView
    private lateinit var mSubTitleTextView: TextView
    private lateinit var mTopDialogTextView: TextView
    private lateinit var mMiddleDialogTextView: TextView
    private lateinit var mBottomDialogTextView: TextView
    private lateinit var mImageView: ImageView

    init {
        // With attachToRoot set to false, the inflated view is not added to parent. The parent
        // only supplies layout parameters, and parent may be null.
        val rootView = inflater.inflate(R.layout.rating_bottom_dialog_request, parent, false)
        setRootView(rootView)

        mMiddleLayout = findViewById(R.id.rating_bottom_dialog_middle_rl)
        mMiddleLayoutNoRating = findViewById(R.id.rating_bottom_dialog_middle_no_rating_rl)
        mDialogTopNoRatingTextView = findViewById(R.id.rating_bottom_dialog_top_text_no_rating_tv)
        mDialogBottomNoRatingTextView = findViewById(R.id.rating_bottom_dialog_bottom_text_no_rating_tv)
        mPositiveButton = findViewById(R.id.rating_bottom_dialog_bottom_positive_button)
        mNegativeButton = findViewById(R.id.rating_bottom_dialog_bottom_negative_button)
        mTitleTextView = findViewById(R.id.rating_bottom_dialog_title)
        mSubTitleTextView = findViewById(R.id.rating_bottom_dialog_sub_title)
        mTopDialogTextView = findViewById(R.id.rating_bottom_dialog_text_top)
        mMiddleDialogTextView = findViewById(R.id.rating_bottom_dialog_text_middle)
        mBottomDialogTextView = findViewById(R.id.rating_bottom_dialog_text_bottom)
        mImageView = findViewById(R.id.rating_bottom_dialog_image)

        // This must run after all the lookups above, because the init helpers read the lateinit
        // fields. Reading one before it is assigned throws UninitializedPropertyAccessException.
        initView(moduleRate)
    }


    private fun initView(
        moduleRate: String
    ) {
        initImageView()
        initTitles()
        initDialogTexts(moduleRate)
        initButtons()
    }

    private fun initDialogTexts(moduleRate: String) {
        // Only an exactly empty string selects the no-rating branch. A blank value such as " "
        // still takes the rating branch and shows up as-is in the middle text.
        if(moduleRate.isEmpty()) {
            mMiddleLayout.visibility = View.GONE
            mMiddleLayoutNoRating.visibility = View.VISIBLE
            mDialogTopNoRatingTextView.text = getString(R.string.dialog_request_rating_message_no_rating_part_1)
            mDialogBottomNoRatingTextView.text = getString(R.string.dialog_request_rating_message_no_rating_part_2)
        } else {
            mMiddleLayout.visibility = View.VISIBLE
            mMiddleLayoutNoRating.visibility = View.GONE
            mTopDialogTextView.text = getString(R.string.dialog_request_rating_message_rating_part_1)
            // moduleRate is placed directly before the part_2 resource text with no separator. For
            // example, "4.5" produces "4.5" followed immediately by that string.
            mMiddleDialogTextView.text = "$moduleRate${getString(R.string.dialog_request_rating_message_rating_part_2)}"
            mBottomDialogTextView.text = getString(R.string.dialog_request_rating_message_rating_part_3)
        }
    }

    private fun initTitles() {
        mTitleTextView.text = getString(R.string.dialog_request_rating_title)
        mSubTitleTextView.text = getString(R.string.dialog_request_rating_sub_title)
    }

    private fun initButtons() {
        mPositiveButton.text = getString(R.string.dialog_request_rating_button_ok)
        mNegativeButton.text = getString(R.string.dialog_request_rating_button_no)

        // A tap notifies each registered listener in turn. If no listener is registered, the tap
        // does nothing.
        mPositiveButton.setOnClickListener {
            for (listener in listeners)
                listener.onOkClicked()
        }
        mNegativeButton.setOnClickListener {
            for (listener in listeners)
                listener.onCancelClicked()
        }
    }

    private fun initImageView() {
    }

    /**
     * These callbacks are fired only by the positive and negative buttons wired up in initButtons.
     */
    interface Listener {
        fun onOkClicked()
        fun onCancelClicked()
    }
}
