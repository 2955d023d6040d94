/*
 * Checks which end-of-animation callback CircleProgressDialog reports. A dialog opened through
 * showSuccessAnimationAsync ends with success, while a dialog already shown with a message reports
 * failure only after showFailedAnimationAsync.
 */
package com.draledex.module_presentation_base

import android.app.Activity
import android.os.Looper
import com.draledex.module_presentation_base.components.CircleProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CircleProgressDialogTest {

    private val ends = mutableListOf<String>()
    private val listener = object : CircleProgressDialog.OnStatusChangedListener {
        override fun onAnimationSuccessDone() { ends.add("success") }
        override fun onAnimationFailureDone() { ends.add("failure") }
    }

    /**
     * Advances the main looper by two seconds of fake time so that posted animations can finish.
     */
    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun endsWithSuccessWhenShownForItAndWithFailureWhileShowing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val first = CircleProgressDialog(activity).apply { setListener(listener) }
        first.showSuccessAnimationAsync()
        // showSuccessAnimationAsync shows the dialog by itself.
        assertTrue(first.isShowing)
        runAnimations()
        assertEquals(listOf("success"), ends)

        val second = CircleProgressDialog(activity).apply { setListener(listener); setMessage("Envoi…"); show() }
        // Showing alone reports nothing, so the list still holds only the first success.
        runAnimations()
        assertEquals(listOf("success"), ends)
        second.showFailedAnimationAsync()
        runAnimations()
        assertEquals(listOf("success", "failure"), ends)
    }
}
