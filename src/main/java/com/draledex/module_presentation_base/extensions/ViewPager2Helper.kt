@file:JvmName("ViewPager2Helper")

package com.draledex.module_presentation_base.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Scrolls to [item] over [duration] ms by fake-dragging the pager one page width per page. A pager
 * that is not laid out yet scrolls with its own smooth scroll; one already being dragged is left to end its move.
 */
fun ViewPager2.setCurrentItem(
    item: Int,
    duration: Long,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width
) {
    if (isFakeDragging) return
    val pxToDrag = pagePxWidth * (item - currentItem)
    if (pagePxWidth == 0 || pxToDrag == 0) {
        setCurrentItem(item, true)
        return
    }

    var previousValue = 0
    ValueAnimator.ofInt(0, pxToDrag).apply {
        addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Int
            fakeDragBy(-(currentValue - previousValue).toFloat())
            previousValue = currentValue
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator) {
                endFakeDrag()
            }
        })
        this.interpolator = interpolator
        this.duration = duration
        start()
    }
}
