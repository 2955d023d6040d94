/*
 * Shows one training course as a card with a cover image, a title, a subtitle and a duration, and
 * reports clicks on it through notifyItemClicked. bindData stores the course's title, subtitle and
 * formatted duration in fields, clears the text views, starts the Glide image load, and after a
 * 200 ms pause on a background thread lays out the texts on the UI thread. That layout step
 * measures the texts against the card width and can shorten the title or swap the subtitle for a
 * "read more" label. When that happens the detail area becomes tappable and toggles between the
 * collapsed (height 0) and full (wrap content) forms. When the image loads, its Palette colour
 * tints the detail area.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import android.animation.AnimatorInflater
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.draledex.lib.data.services.elephorm.ElephormTraining
import com.studilib.R
import java.text.DecimalFormat
import kotlin.math.roundToInt
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ItemCardViewMvc(inflater: LayoutInflater, parent: ViewGroup?)
    : BaseItemViewMvc(), RequestListener<Bitmap> {

    /**
     * Set by resetView only when a text had to be shortened; the detail click listener reads it to
     * choose between an item click and toggling the detail area.
     */
    private var isDetailViewExpandable = false

    /**
     * Full texts and position from the last bindData; resetView and the click listener rebuild the
     * views from these, so they must be set before either runs.
     */
    private var mTitleText = ""
    private var mSubtitleText = ""
    private var mDurationText = ""
    private var mPosition = -1

    private val mImageTraining: ImageView
    private val mTitleTraining: TextView
    private val mDurationTraining: TextView
    private val mSubTitleTraining: TextView
    private val mDetailContainer: ViewGroup
    private val mContainer: ViewGroup

    private lateinit var mOptions: RequestOptions
    private lateinit var mSubtitleTypeFace: Typeface

    init {
        rootView = inflater.inflate(R.layout.item_elephorm_training, parent, false)
        mImageTraining = findViewById(R.id.image_training) as ImageView
        mTitleTraining = findViewById(R.id.title_training) as TextView
        mDurationTraining = findViewById(R.id.time_training) as TextView
        mSubTitleTraining = findViewById(R.id.subtitle_training) as TextView
        mDetailContainer = findViewById(R.id.detail_training_layout) as ViewGroup
        mContainer = findViewById(R.id.elephorm_courses_main_layout) as ViewGroup

        initialize()
        setGlideOptions()
        setCardViewTouchAnimation()
    }

    //region Initializer
    private fun initialize() {
        // Keeps the layout's own subtitle typeface so later switches between NORMAL and ITALIC
        // start from the same base.
        mSubtitleTypeFace = mSubTitleTraining.typeface
    }
    //endregion

    //region Data Binding
    override fun bindData(item: Any, position: Int) {
        val training = item as ElephormTraining
        mTitleText = training.mTitle
        mSubtitleText = training.mSubtitle
        mDurationText = getDurationFromSeconds(training.mDuration)
        mPosition = position

        // Clearing the texts first matters: the empty checks at the end of resetView fill in the
        // full texts only when a view is still empty.
        resetTextViews()
        setDefaultDetailBackground()
        setOnClickListeners()
        downloadImageCourse(training.mImageLink)

        // The measuring in resetView reads rootView.width, so it runs after the pause rather than
        // directly here, and goes back to the UI thread because views may only be touched there.
        doAsync {
            Thread.sleep(200)
            uiThread {
                //validate the course's title if it is read more else just show title and subtitle
                // or some combination
                resetDetailViewElements()
            }
        }
    }
    //endregion

    //region Detail View
    private fun setDefaultDetailBackground() {
        mDetailContainer.setBackgroundColor(context.resources.getColor(android.R.color.white))
    }

    internal fun resetDetailViewElements() {
        resetDetailContainerView()
        resetView()
    }

    private fun resetDetailContainerView() {
        // Height 0 marks the collapsed state; isDetailViewExpanded compares against WRAP_CONTENT.
        val params = mDetailContainer.layoutParams as ConstraintLayout.LayoutParams
        params.height = 0
        mDetailContainer.layoutParams = params
    }

    private fun resetView() {
        // Case 1, title too wide and no subtitle: the subtitle line is hidden. Case 2, title too
        // wide with a subtitle: the title is cut and the subtitle becomes an italic "read more".
        // Case 3, title fits but subtitle too wide: only the subtitle becomes "read more".
        isDetailViewExpandable = false
        hideSubtitle(false)
        mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.NORMAL)
        mDurationTraining.text = mDurationText

        if (titleWidth() >= maxWidth() && mSubtitleText.length == 0) {
            hideSubtitle(true)
        } else if (titleWidth() > maxWidth() && mSubtitleText.length > 0) {
            if (titleMaxLength() > 0) {
                // Example: a 50-character title 1000 px wide with maxWidth 800 gives
                // titleMaxLength 40, so the first 37 characters plus "..." are shown.
                mTitleTraining.text = "${mTitleText.substring(0, (titleMaxLength() - 3))}..."
                mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.ITALIC)
                mSubTitleTraining.text = context.getString(R.string.elephorm_card_courses_read_more)
                isDetailViewExpandable = true
            } else {
                mTitleTraining.text = mTitleText
                mSubTitleTraining.text = mSubtitleText
            }

        } else if (titleWidth() < maxWidth() && subtitleWidth() > maxWidth()) {
            mSubTitleTraining.text = context.getString(R.string.elephorm_card_courses_read_more)
            mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.ITALIC)
            isDetailViewExpandable = true
        }

        // Any view that no case above filled still shows its full text.
        if (mTitleTraining.text.isEmpty()) {
            mTitleTraining.text = mTitleText
        }

        if (mSubTitleTraining.text.isEmpty()) {
            mSubTitleTraining.text = mSubtitleText
        }

        // The detail area takes clicks only when something was shortened.
        mDetailContainer.isEnabled = isDetailViewExpandable
    }

    private fun getTextViewWidth(textPaint: TextPaint, text: String): Float {
        // Width in pixels of the text on one unwrapped line with the view's paint.
        return StaticLayout.getDesiredWidth(text, textPaint)
    }

    private fun downloadImageCourse(imageLink: String) {
        Glide.with(context).asBitmap().listener(this).load(imageLink)
                .apply(mOptions).into(mImageTraining)
    }

    private fun resetTextViews() {
        mTitleTraining.text = ""
        mSubTitleTraining.text = ""
        mDurationTraining.text = ""
    }

    private fun hideSubtitle(hide: Boolean) {
        if (hide) {
            mSubTitleTraining.visibility = View.GONE
        } else {
            mSubTitleTraining.visibility = View.VISIBLE
        }
    }

    private val mDetailContainerClickListener = View.OnClickListener {
        // A collapsed height of 0 counts as "not WRAP_CONTENT", so the first tap restores the full
        // texts and grows the area; a tap while it wraps content lays the shortened form out
        // again.
        if (!isDetailViewExpandable) {
            notifyItemClicked(mPosition)
        } else if (isDetailViewExpanded()) {
            mTitleTraining.text = mTitleText
            mSubTitleTraining.text = mSubtitleText
            mSubTitleTraining.setTypeface(mSubtitleTypeFace, Typeface.NORMAL)
            expandDetailContainerView()
        } else {
            resetDetailViewElements()
        }
    }

    private fun setOnClickListeners() {
        // Set on every bind, and they read mPosition when clicked, so the listeners always report
        // the current position.
        rootView.setOnClickListener {
            notifyItemClicked(mPosition)
        }

        mDetailContainer.setOnClickListener(mDetailContainerClickListener)
    }

    private fun setCardViewTouchAnimation() {
        val animator = AnimatorInflater.loadStateListAnimator(context, R.drawable.lift_on_touch)
        rootView.stateListAnimator = animator
    }

    private fun setGlideOptions() {
        // One placeholder drawable serves both while loading and on error; ALL caches both the
        // source and the decoded image.
        mOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .placeholder(R.drawable.vignette_elephorm)
                .error(R.drawable.vignette_elephorm)
    }

    private fun isDetailViewExpanded(): Boolean {
        // True while the height is anything other than WRAP_CONTENT, including the collapsed 0.
        return (mDetailContainer.layoutParams as ConstraintLayout.LayoutParams).height !=
                ConstraintLayout.LayoutParams.WRAP_CONTENT
    }

    private fun expandDetailContainerView() {
        val params = mDetailContainer.layoutParams as ConstraintLayout.LayoutParams
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        mDetailContainer.layoutParams = params
    }

    private fun titleWidth(): Float {
        return getTextViewWidth(mTitleTraining.paint, mTitleText)
    }

    private fun subtitleWidth(): Float {
        return getTextViewWidth(mSubTitleTraining.paint, mSubtitleText)
    }

    /**
     * Estimates how many characters fit by scaling the length by maxWidth over the measured width.
     */
    private fun titleMaxLength(): Int = ((mTitleText.length * maxWidth()) / titleWidth()).toInt()

    private fun subTitleMaxLength(): Int = ((mSubtitleText.length * maxWidth()) / subtitleWidth()).toInt()

    private fun maxWidth(): Int {
        // Example: a 1000 px card and a duration text 80 px wide give 1000 - 80 × 2.5 = 800 px for
        // the title.
        return (rootView.width - (getTextViewWidth(mDurationTraining.paint, mDurationText) * 2.5)).toInt()
    }

    private fun getDurationFromSeconds(duration: Int): String {
        // Example: 4500 s is 75.0 minutes, so the hours string gets "01" and "15"; 1800 s gives
        // "30" with the minutes string.
        val format = DecimalFormat("00")
        val time = duration / 60.0

        if (time < 60) {
            return String.format(context.getString(R.string.duration_time_min),
                    format.format(time.roundToInt()))
        } else {
            // Split the rounded total minutes into whole hours and remaining minutes
            val totalMinutes = time.roundToInt()
            return String.format(context.getString(R.string.duration_time_hours),
                    format.format(totalMinutes / 60),
                    format.format(totalMinutes % 60))
        }
    }

    private fun generateDetailBackgroundColor(resource: Bitmap) {
        // Palette works out the colours off the main thread and calls back with the result; white
        // is the fallback when there is no light muted swatch.
        Palette.from(resource)
                .generate { palette ->
                    val color = palette?.getLightMutedColor(
                            ContextCompat.getColor(context, android.R.color.white))

                    mDetailContainer.setBackgroundColor(color!!)
                    // 220 of 255 leaves the tinted detail area slightly see-through over the
                    // image.
                    mDetailContainer.background.alpha = 220
                }
    }

    override fun selectView(select: Boolean) {
        // Selection is not shown on cards
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        setDefaultDetailBackground()
        // Returning true tells Glide the listener dealt with the failure itself.
        return true
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // A null bitmap is handled like a failed load and keeps the white background.
        resource?.let {
            generateDetailBackgroundColor(resource)
        } ?: onLoadFailed(null, null, null, false)

        // Returning false lets Glide go on to put the bitmap into the ImageView.
        return false
    }
    //endregion
}
