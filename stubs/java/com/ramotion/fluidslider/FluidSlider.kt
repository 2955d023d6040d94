// Stand-in for Ramotion's FluidSlider, which no registry serves here: a plain horizontal slider
// with the members the app sets (colours, end texts, bubble text, position 0..1, listeners).
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FluidSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var colorBar = Color.DKGRAY
        set(value) { field = value; invalidate() }
    var colorProgressBar = Color.LTGRAY
        set(value) { field = value; invalidate() }
    var colorBarText = Color.WHITE
        set(value) { field = value; invalidate() }
    var startText: String? = null
        set(value) { field = value; invalidate() }
    var endText: String? = null
        set(value) { field = value; invalidate() }
    var bubbleText: String? = null
        set(value) { field = value; invalidate() }

    /** Where the thumb stands, from 0 (start) to 1 (end); the position listener hears each change. */
    var position = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
            positionListener?.invoke(field)
        }

    var positionListener: ((Float) -> Unit)? = null
    var beginTrackingListener: (() -> Unit)? = null
    var endTrackingListener: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 36f; textAlign = Paint.Align.CENTER }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(120, heightMeasureSpec))

    /**
     * Draws a flat bar, its filled part up to the thumb, a round thumb and the texts over them;
     * unlike Ramotion's slider, no fluid bubble rises or animates when the thumb is touched.
     */
    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        val thumb = position * width
        paint.color = colorBar
        canvas.drawRect(0f, middle - 30, width.toFloat(), middle + 30, paint)
        paint.color = colorProgressBar
        canvas.drawRect(0f, middle - 30, thumb, middle + 30, paint)
        canvas.drawCircle(thumb, middle, 50f, paint)
        paint.color = colorBarText
        startText?.let { canvas.drawText(it, 40f, middle + 12, paint) }
        endText?.let { canvas.drawText(it, width - 40f, middle + 12, paint) }
        bubbleText?.let { canvas.drawText(it, thumb, middle + 12, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> beginTrackingListener?.invoke()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endTrackingListener?.invoke()
        }
        if (event.actionMasked != MotionEvent.ACTION_CANCEL) position = event.x / width
        return true
    }
}
