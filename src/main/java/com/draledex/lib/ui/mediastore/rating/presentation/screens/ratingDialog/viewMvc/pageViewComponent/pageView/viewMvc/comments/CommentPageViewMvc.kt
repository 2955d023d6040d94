/*
 * Builds and drives the comment page of a rating dialog: it inflates the page layout, sets default
 * text, sizes and colours, and then restyles the page for a sad face or for any other face type.
 * Typing in the comment box is reported to every registered listener through onCommentTextChanged.
 * While the page is registered, a global-layout listener compares the window height with the page
 * height, and hides the picture, title and subtitle whenever the on-screen keyboard seems to be
 * open. registerToObservables and unregisterFromObservables add and remove the text watcher and
 * the layout listener, so they should be called in matching pairs.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.comments

import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.studilib.R
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.CommentDynamicStrategy
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.CommentDynamicStrategy.ViewFaceType
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.CommentPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.RatingPageViewMvc
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import kotlin.math.roundToInt

open class CommentPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?
) : BaseObservableViewMvc<CommentPageEvents>(),
    RatingPageViewMvc<CommentPageEvents> {

    private val mLayout: ViewGroup
    private val mCommentEditText: EditText
    private val mImageView: ImageView
    private val mTitleTextView: TextView
    private val mSubTitleTextView: TextView
    private val mCommentTitleTextView: TextView
    private val mTopImageView: ImageView
    private val mCommentTextWatcher: TextWatcher
    /**
     * Null until registerToObservables stores the layout listener, and also null if the layout had
     * no view tree observer; unregisterFromObservables removes it only when it is set.
     */
    private var mKeyboardListener: KeyboardToggleListener? = null
    /**
     * Protected so that subclasses can read the face type that initialize last applied;
     * VFT_NEUTRAL_FACE is both the starting value and the fallback for a missing strategy.
     */
    protected var mDynamicStrategyType: ViewFaceType = ViewFaceType.VFT_NEUTRAL_FACE


    init {
        var view = inflater.inflate(R.layout.rating_comment_pageview, container, false)
        // rootView is assigned before any of the findViewById lookups below.
        rootView = view;
        // mImageView and mTopImageView are looked up with the same id.
        mLayout = findViewById(R.id.rating_comment_layout)
        mCommentEditText = findViewById(R.id.rating_comment_editText)
        mImageView = findViewById(R.id.rating_comment_imageview)
        mTitleTextView = findViewById(R.id.rating_comment_title)
        mSubTitleTextView = findViewById(R.id.rating_comment_subtitle)
        mCommentTitleTextView = findViewById(R.id.rating_comment_text_title)
        mTopImageView = findViewById(R.id.rating_comment_imageview)

        // Sizes come from dimension resources in pixels, which is why COMPLEX_UNIT_PX is passed;
        // the sad-face branch later scales these same base values.
        mTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_comments_title_text_size)
        );
        mSubTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_comments_subtitle_text_size)
        );
        mCommentTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_comments_edit_title_size)
        );
        mCommentEditText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_comments_edit_text_size)
        );

        // Making the container focusable lets closeKeyboard move focus onto it after it clears
        // focus from the edit text.
        mLayout.setFocusable(true);

        mTitleTextView.setText(getString(R.string.page_rating_comments_title_happy_face));
        mSubTitleTextView.setText(getString(R.string.page_rating_comments_sub_title_happy_face));
        mCommentTitleTextView.setText(getString(R.string.page_rating_comments_edittext_title));
        mCommentEditText.setHint(getString(R.string.page_rating_comments_edittext_hint));

        mLayout.setBackgroundColor(
            context.resources.getColor(
                R.color.viewpager_color_comment_background_happy_face
            )
        )

        // The watcher is created here but is attached only in registerToObservables, so typing is
        // neither restyled nor reported before that call.
        mCommentTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // An empty box shows its hint, and the hint is set in italics; as soon as there is
            // text the style goes back to normal.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.isEmpty()) {
                        mCommentEditText.setTypeface(null, Typeface.ITALIC)
                    } else {
                        mCommentEditText.setTypeface(null, Typeface.NORMAL)
                    }
                }
            }

            // Each listener gets the whole current text, not only the change; an empty box sends
            // an empty string.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    for (listener in listeners) {
                        listener.onCommentTextChanged(s.toString())
                    }
                }
            }
        }
    }

    /**
     * setText fires the TextWatcher, so a comment set while the page is registered is reported to
     * listeners like a typed one.
     */
    fun setComment(comment: String) {
        mCommentEditText.setText(comment)
    }

    /**
     * A null strategy, or one whose get() returns null, falls back to the neutral face, which is
     * then styled the same way as the happy face.
     */
    open fun initialize(commentDynamicStrategy: CommentDynamicStrategy?) {
        mDynamicStrategyType = commentDynamicStrategy?.get() ?: ViewFaceType.VFT_NEUTRAL_FACE
        updateViewAccordingToDynamicStrategy(mDynamicStrategyType)
    }

    open fun release() {
      closeKeyboard()
    }

    /**
     * Only VFT_SAD_FACE takes the first branch; all other face types get the happy-face look. Both
     * branches set every property that they change, so a later call fully replaces the earlier
     * style.
     */
    private fun updateViewAccordingToDynamicStrategy(dynamicStrategyType: ViewFaceType) {
        if (dynamicStrategyType == ViewFaceType.VFT_SAD_FACE) {
            mTitleTextView.setText(getString(R.string.page_rating_comments_title_sorry_face))
            mSubTitleTextView.setText(getString(R.string.page_rating_comments_sub_title_sorry_face))
            mTopImageView.setImageResource(R.drawable.ic_emo_sad)
            mLayout.setBackgroundColor(
                context.resources.getColor(
                    R.color.viewpager_color_comment_background_sorry_face
                )
            )
            mSubTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.ic_rating_comments_subtitle_text_size) * 1.1f
            );
            // The title gets smaller and the subtitle and box title get larger: with a 20px base,
            // the title becomes 16px and the subtitle 22px.
            mTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.ic_rating_comments_title_text_size) * 0.8f
            );
            mCommentTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.ic_rating_comments_edit_title_size) * 1.1f
            );
            mCommentEditText.setBackground(context.resources.getDrawable(R.drawable.rating_edittext_selector_sorry_face))

        } else {
            mTitleTextView.setText(getString(R.string.page_rating_comments_title_happy_face))
            mSubTitleTextView.setText(getString(R.string.page_rating_comments_sub_title_happy_face))
            mTopImageView.setImageResource(R.drawable.ic_rating_done)
            mLayout.setBackgroundColor(
                context.resources.getColor(
                    R.color.viewpager_color_comment_background_happy_face
                )
            )
            mSubTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.ic_rating_comments_subtitle_text_size)
            );
            mTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.ic_rating_comments_title_text_size)
            );
            mCommentTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.ic_rating_comments_edit_title_size)
            );
            mCommentEditText.setBackground(context.resources.getDrawable(R.drawable.rating_edittext_selector_happy_face))
        }
    }

    /**
     * If the box does not have focus, nothing happens.
     */
    private fun closeKeyboard() {
        if(mCommentEditText.hasFocus()) {
            mCommentEditText.clearFocus();
            mLayout.requestFocus();
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        mCommentEditText.addTextChangedListener(mCommentTextWatcher)
        // INVISIBLE keeps the space that the hidden views take up, so the rest of the layout does
        // not move when the keyboard opens or closes.
        mKeyboardListener = addKeyboardToggleListener {
            if(it){
                mImageView.visibility = View.INVISIBLE
                mTitleTextView.visibility = View.INVISIBLE
                mSubTitleTextView.visibility = View.INVISIBLE
            }else{
                mImageView.visibility = View.VISIBLE
                mTitleTextView.visibility = View.VISIBLE
                mSubTitleTextView.visibility = View.VISIBLE
            }
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mCommentEditText.removeTextChangedListener(mCommentTextWatcher)

        mKeyboardListener?.let { removeKeyboardToggleListener(it) }
    }

    /**
     * Returns null when the layout has no view tree observer, and in that case the listener is not
     * registered.
     */
    private fun addKeyboardToggleListener(onKeyboardToggleAction: (Boolean) -> Unit): KeyboardToggleListener? {
        val listener = KeyboardToggleListener(mLayout, onKeyboardToggleAction)
        return mLayout.viewTreeObserver?.let {
            it.addOnGlobalLayoutListener(listener)
            listener
        }
    }

    private fun removeKeyboardToggleListener(keyboardToggleListener: KeyboardToggleListener) {
        mLayout.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardToggleListener)
    }

    private inner class KeyboardToggleListener(
        private val root: View?,
        private val onKeyboardToggleAction: (Boolean) -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Runs on each global layout pass, so the action is called again on every pass, even when
         * the keyboard state has not changed.
         */
        override fun onGlobalLayout() {
            root?.apply {
                // The keyboard counts as shown when it takes more than 200dp off the layout height
                val isKeyboardShown = rootView.height - height > dpToPx(200f)
                onKeyboardToggleAction(isKeyboardShown)
            }
        }

        /**
         * Converts through the display metrics and rounds the result to whole pixels for the
         * comparison above.
         */
        private fun View.dpToPx(dp: Float): Int = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
            .roundToInt()
    }
}
