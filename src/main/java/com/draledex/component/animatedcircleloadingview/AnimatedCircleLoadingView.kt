/*
 * Draws a loader as a View with four states: nothing while idle, a turning 270-degree arc while
 * loading, and a full circle with a check or a cross for success or failure, with an optional
 * message line under the drawing. startIndeterminate runs an endless ValueAnimator whose updates
 * move the arc's start angle and redraw. stopOk, stopFailure and dismiss cancel that animator and
 * switch the state. The start and result callbacks are posted and fire only if the state is still
 * the one they were posted for, so a later state change drops them. onDraw keeps a strip for the
 * text at the bottom and centres the circle in the space above it.
 */
package com.draledex.component.animatedcircleloadingview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.draledex.component.animatedcircleloadingview.component.ComponentStatus

/**
 * Circle loader: a spinning arc while loading, then a full circle with a check (success) or a
 * cross (failure), and a message under it. The end of the success or failure state is reported to
 * the [AnimationListener].
 */
class AnimatedCircleLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Chooses what onDraw paints, and the posted callbacks compare against it to drop stale
     * notifications.
     */
    private enum class State { IDLE, LOADING, SUCCESS, FAILED }

    private var mState = State.IDLE
    private var mMessage = ""
    /**
     * Start angle of the loading arc in degrees, from 0 to 360, written by the spinner's updates.
     */
    private var mSweepStart = 0f
    private var mAnimationListener: AnimationListener? = null
    private var mLoadingListener: LoadingListener? = null
    /**
     * The running spinner, or null once stopped; kept so that a new start or a stop can cancel it
     * and two animators never invalidate together.
     */
    private var mSpinner: ValueAnimator? = null

    /**
     * Pixels per dp, used to scale the dp sizes below, e.g. a 5 dp stroke is 15 px at density 3.
     */
    private val mDensity = resources.displayMetrics.density
    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 5 * mDensity
        strokeCap = Paint.Cap.ROUND
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 16 * mDensity
    }
    private val mOval = RectF()

    fun setAnimationListener(listener: AnimationListener) {
        mAnimationListener = listener
    }

    fun setLoadingListener(listener: LoadingListener?) {
        mLoadingListener = listener
    }

    fun setMessage(message: String) {
        mMessage = message
        invalidate()
    }

    /**
     * Starts spinning; the loading listener hears of it on the next frame of the main thread, so a
     * listener set just after this call is told too.
     */
    fun startIndeterminate() {
        mState = State.LOADING
        // Cancels a spinner left by an earlier start, so calling this twice leaves one animator
        // running.
        mSpinner?.cancel()
        // One turn per SPIN_DURATION, linear so the speed stays even, repeated until cancelled.
        mSpinner = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = SPIN_DURATION
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                mSweepStart = it.animatedValue as Float
                invalidate()
            }
            start()
        }
        // The state check means a stop or dismiss before the posted frame runs leaves the listener
        // unnotified.
        post { if (mState == State.LOADING) mLoadingListener?.onLoadingStart() }
    }

    fun stopOk() {
        stopWith(State.SUCCESS, ComponentStatus.SUCCESS)
    }

    fun stopFailure() {
        stopWith(State.FAILED, ComponentStatus.FAILED)
    }

    fun dismiss() {
        mSpinner?.cancel()
        mSpinner = null
        mState = State.IDLE
        invalidate()
        // Called at once, unlike the start and result callbacks, which are posted.
        mLoadingListener?.onLoadingDismiss()
    }

    private fun stopWith(state: State, status: ComponentStatus) {
        mSpinner?.cancel()
        mSpinner = null
        mState = state
        invalidate()
        // After RESULT_DURATION the listener gets the status only if no other state change came in
        // between, e.g. stopOk then startIndeterminate 300 ms later gives no onAnimationEnd.
        postDelayed({ if (mState == state) mAnimationListener?.onAnimationEnd(status) }, RESULT_DURATION)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a 160 dp square; resolveSize lets an exact spec win and caps the size at an
        // AT_MOST limit.
        val size = (DEFAULT_SIZE_DP * mDensity).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Two text sizes of height are kept under the circle for the message, none when the
        // message is empty.
        val textSpace = if (mMessage.isEmpty()) 0f else mTextPaint.textSize * 2
        // Fits the smaller side of the area above the text, less one stroke width so the stroke is
        // not clipped, e.g. 480x480 px at density 3 with a message: text 48, strip 96, min(480,
        // 384) / 2 - 15 = 177.
        val radius = (minOf(width.toFloat(), height - textSpace) / 2f) - mStrokePaint.strokeWidth
        // A view too small for the circle draws nothing, not even the message.
        if (radius <= 0) return
        val cx = width / 2f
        val cy = (height - textSpace) / 2f
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius)

        when (mState) {
            State.IDLE -> Unit
            State.LOADING -> {
                mStrokePaint.color = LOADING_COLOR
                canvas.drawArc(mOval, mSweepStart, 270f, false, mStrokePaint)
            }
            State.SUCCESS -> {
                mStrokePaint.color = SUCCESS_COLOR
                canvas.drawCircle(cx, cy, radius, mStrokePaint)
                // The check is two strokes meeting below and left of the centre, rising to the
                // upper right.
                canvas.drawLine(cx - radius / 2, cy, cx - radius / 8, cy + radius / 3, mStrokePaint)
                canvas.drawLine(cx - radius / 8, cy + radius / 3, cx + radius / 2, cy - radius / 3, mStrokePaint)
            }
            State.FAILED -> {
                mStrokePaint.color = FAILURE_COLOR
                canvas.drawCircle(cx, cy, radius, mStrokePaint)
                // The cross spans a third of the radius each way from the centre.
                canvas.drawLine(cx - radius / 3, cy - radius / 3, cx + radius / 3, cy + radius / 3, mStrokePaint)
                canvas.drawLine(cx + radius / 3, cy - radius / 3, cx - radius / 3, cy + radius / 3, mStrokePaint)
            }
        }
        if (mMessage.isNotEmpty()) {
            // The baseline sits half a text size above the bottom, inside the reserved strip.
            canvas.drawText(mMessage, cx, height - mTextPaint.textSize / 2, mTextPaint)
        }
    }

    override fun onDetachedFromWindow() {
        mSpinner?.cancel()
        super.onDetachedFromWindow()
    }

    interface AnimationListener {
        fun onAnimationEnd(status: ComponentStatus)
    }

    interface LoadingListener {
        fun onLoadingStart()

        fun onLoadingDismiss()
    }

    companion object {
        /**
         * Milliseconds: one full turn of the arc, and how long a result shows before its listener
         * is told.
         */
        private const val SPIN_DURATION = 1000L
        private const val RESULT_DURATION = 800L
        private const val DEFAULT_SIZE_DP = 160
        private val LOADING_COLOR = Color.rgb(255, 255, 255)
        private val SUCCESS_COLOR = Color.rgb(76, 175, 80)
        private val FAILURE_COLOR = Color.rgb(229, 57, 53)
    }
}
