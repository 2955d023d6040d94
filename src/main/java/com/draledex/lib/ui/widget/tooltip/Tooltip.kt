/*
 * Builder puts the text in a TextView themed by a style, gives it padding and a background from
 * that style's colorBackground with the chosen corner radius, wraps it in a non-focusable,
 * outside-touchable PopupWindow and shows it at once. Tooltip keeps the popup, the anchor and the
 * gravity. Its show() places the popup below the anchor, or above it for Gravity.TOP.
 */
package com.draledex.lib.ui.widget.tooltip

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import com.studilib.R

/**
 * A text bubble shown beside a view until the user touches elsewhere.
 */
class Tooltip private constructor(private val mPopup: PopupWindow, private val mAnchor: View, private val mGravity: Int) {

    fun show() {
        if (mGravity == Gravity.TOP) {
            // Before it is first shown the content has no size, so it is measured without limits
            // to learn its height.
            mPopup.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // showAsDropDown puts the popup under the anchor; moving it up by the anchor's height
            // plus the bubble's places it just above. A 48 px anchor and a 30 px bubble give an
            // offset of -78.
            mPopup.showAsDropDown(mAnchor, 0, -mAnchor.height - mPopup.contentView.measuredHeight)
        } else {
            mPopup.showAsDropDown(mAnchor)
        }
    }

    /** Builds a tooltip over [anchor], in the colours of [style] (its textColor and colorBackground). */
    class Builder(private val anchor: View, @StyleRes style: Int) {
        private val mText = TextView(ContextThemeWrapper(anchor.context, style), null, 0)
        /**
         * The corners stay square unless setCornerRadius is called.
         */
        private var mCornerRadius = 0f
        private var mGravity = Gravity.BOTTOM

        fun setCornerRadius(radius: Float) = apply { mCornerRadius = radius }

        /** Gravity.TOP shows it above the anchor, anything else below. */
        fun setGravity(gravity: Int) = apply { mGravity = gravity }

        fun setText(text: CharSequence) = apply { mText.text = text }

        fun show(): Tooltip {
            val attributes = mText.context.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
            mText.background = GradientDrawable().apply {
                // A style without colorBackground gives 0, which is a fully transparent colour.
                setColor(attributes.getColor(0, 0))
                cornerRadius = mCornerRadius
            }
            // The TypedArray has to be recycled once it has been read.
            attributes.recycle()
            val padding = mText.resources.getDimensionPixelSize(R.dimen.tooltip_padding)
            mText.setPadding(padding, padding, padding, padding)
            val popup = PopupWindow(mText, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false)
            popup.isOutsideTouchable = true
            // The returned Tooltip is already showing.
            return Tooltip(popup, anchor, mGravity).also { it.show() }
        }
    }
}
