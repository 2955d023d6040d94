/*
 * Clips the image to a circle centred in the view. The path is rebuilt on each draw, so it follows
 * changes of size.
 */
package com.draledex.module_presentation_base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView whose content is clipped to the largest circle that fits in it.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val mClipPath = Path()

    override fun onDraw(canvas: Canvas) {
        mClipPath.reset()
        // The radius is half the shorter side: a 200 by 120 view gets a circle of radius 60
        // centred at (100, 60).
        mClipPath.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(mClipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
