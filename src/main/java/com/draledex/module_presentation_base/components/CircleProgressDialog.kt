/*
 * Shows a borderless dialog with an animated circle loader that spins with an optional message,
 * then ends with a success or failure animation and reports which one finished to an
 * OnStatusChangedListener. Views are looked up in onCreate, which the first show() triggers, so
 * earlier calls only store state. Closing can fade the layout out, at once or after a delay,
 * before dismissing.
 */
package com.draledex.module_presentation_base.components

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import com.draledex.component.animatedcircleloadingview.AnimatedCircleLoadingView
import com.draledex.component.animatedcircleloadingview.component.ComponentStatus
import com.draledex.module_presentation_base.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CircleProgressDialog constructor(
        context: Context,
        private val cancelable: Boolean = false
) : Dialog(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert), AnimatedCircleLoadingView.AnimationListener {


    /**
     * DialogLoading Layout
     */
    private var mDialogLayout: ConstraintLayout? = null

    /**
     * Loader Component
     */
    private var mAnimatedCircleLoadingView: AnimatedCircleLoadingView? = null

    /**
     * Kept so that a message set before the view exists is applied on the next show().
     */
    private var mMessage: String = ""

    private var mListener: OnStatusChangedListener? = null

    init {
        // Must come before the content view is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)

        // A transparent window background leaves only the layout's own drawing visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)

        mDialogLayout = findViewById<ConstraintLayout>(R.id.dialog_loading_layout)
        mAnimatedCircleLoadingView = findViewById(R.id.circle_loading_view)
        // The loader must exist in dialog_loading; its end events come back to onAnimationEnd.
        mAnimatedCircleLoadingView!!.setAnimationListener(this)

    }

    override fun show() {
        // This guard keeps a second show() from restarting the spinner.
        if (isShowing) return
        super.show()
        // Set after super.show(), since the first show runs onCreate and only then is the view
        // non-null.
        mAnimatedCircleLoadingView?.setMessage(mMessage)
        mAnimatedCircleLoadingView?.startIndeterminate()
    }

    override fun dismiss() {
        mAnimatedCircleLoadingView?.dismiss()
        window?.let {
            // super.dismiss() runs only while the decor view is attached to a window; the loader
            // is dismissed either way.
            if (it.decorView?.parent != null) {
                super.dismiss()
            }
        }
    }


    fun setMessage(msg: String) {
        mMessage = msg
        mAnimatedCircleLoadingView?.setMessage(mMessage)
    }

    fun closeWithAlpha() {
        closeAlphaAnimation()
    }

    fun closeWithDelay(delay: Long) {
        // Sleeps on a background thread so the UI is not blocked, then fades out on the UI thread;
        // for example, 500 gives about 500 ms plus the 300 ms fade.
        doAsync {
            Thread.sleep(delay)
            uiThread {
                closeWithAlpha()
            }

        }
    }

    fun showSuccessAnimationAsync() {
        // When the dialog is visible the loader stops with success at once; otherwise the dialog
        // is shown first and the listener stops the loader once loading starts.
        if (isShowing) {
            mAnimatedCircleLoadingView?.stopOk()
        } else {
            show(getAnimationOKListener())
        }
    }

    fun showFailedAnimationAsync() {
        if (isShowing) {
            mAnimatedCircleLoadingView?.stopFailure()
        } else {
            show(getAnimationFailedListener())
        }
    }

    fun setDeterminate(@Suppress("UNUSED_PARAMETER") determinate: Boolean) {
        throw RuntimeException("setDeterminate() - NOT implemented yet!")
    }

    fun setListener(listener: OnStatusChangedListener?) {
        mListener = listener
    }

    override fun onAnimationEnd(status: ComponentStatus) {
        // Only SUCCESS and FAILED are expected here; any other status throws.
        when (status) {
            ComponentStatus.SUCCESS -> mListener?.onAnimationSuccessDone()
            ComponentStatus.FAILED -> mListener?.onAnimationFailureDone()
            else -> throw RuntimeException("onAnimationEnd - Unknown Status -> $status")
        }
    }

    interface OnStatusChangedListener {

        fun onAnimationSuccessDone()

        fun onAnimationFailureDone()
    }

    /** PRIVATE FUNCTIONS */


    private fun show(loadingListener: AnimatedCircleLoadingView.LoadingListener) {
        // With the view already created, the listener is set before show() so it is in place when
        // startIndeterminate runs; otherwise show() creates the view first.
        if (mAnimatedCircleLoadingView != null) {
            mAnimatedCircleLoadingView!!.setLoadingListener(loadingListener)
            show()
        } else {
            show()
            mAnimatedCircleLoadingView!!.setLoadingListener(loadingListener)
        }
    }

    private fun closeAlphaAnimation() {
        val animation = AlphaAnimation(1f, 0f)
        // A 300 ms fade, after which onAnimationEnd dismisses the dialog; without a layout no fade
        // starts and nothing is dismissed.
        animation.duration = 300
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mDialogLayout?.startAnimation(animation)
    }

    /**
     * get the method that should involve when start OK animation
     *
     * @return LoadingListener
     */
    private fun getAnimationOKListener(): AnimatedCircleLoadingView.LoadingListener {
        return object : AnimatedCircleLoadingView.LoadingListener {
            override fun onLoadingStart() {
                mAnimatedCircleLoadingView?.stopOk()
            }

            /**
             * Cancel the listeners
             */
            override fun onLoadingDismiss() {
                // Drops this listener from the loader once it has dismissed.
                mAnimatedCircleLoadingView?.setLoadingListener(null)

            }
        }
    }

    /**
     * get the method that should involve when start failed animation
     *
     * @return LoadingListener
     */
    private fun getAnimationFailedListener(): AnimatedCircleLoadingView.LoadingListener {

        return object : AnimatedCircleLoadingView.LoadingListener {
            override fun onLoadingStart() {
                mAnimatedCircleLoadingView?.stopFailure()
            }

            /**
             * Cancel the listeners
             */
            override fun onLoadingDismiss() {
                mAnimatedCircleLoadingView?.setLoadingListener(null)
            }

        }

    }

}
