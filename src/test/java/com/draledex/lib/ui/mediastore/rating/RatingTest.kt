package com.draledex.lib.ui.mediastore.rating

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.draledex.lib.abstracts.BaseScreensTest
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.RequestRatingFragment
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.google.gson.JsonParser
import com.ramotion.fluidslider.FluidSlider
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RatingTest {

    private lateinit var server: LmsServer
    private lateinit var screen: FragmentActivity
    private val context get() = Lms.context

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.run { ObservableTask(context, 4, null, null) }
        Lms.withoutRealTime()
        screen = Robolectric.buildActivity(BaseScreensTest.Screen::class.java).setup().get()
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun dialog(tag: String) = screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun <V : View> DialogFragment.view(id: Int): V = requireDialog().findViewById(id)

    private fun DialogFragment.shows(id: Int) = requireDialog().findViewById<View>(id)?.isShown == true

    /** Asks for a rating of a resource (by default the PDF of version 610001), as marking it "done" does. */
    private fun requestRating(resourceId: String = "10001"): DialogFragment {
        val resource = Resource.getResourceWithDbId(context.contentResolver, resourceId, true)
        RequestRatingFragment.newInstance(resource.mDbId, resource.mVersionId, "11", resource.mAverageRating)
            .show(screen.supportFragmentManager, RequestRatingFragment.TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT)
        idle()
        return dialog(RequestRatingFragment.TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT)!!
    }

    /** Accepts the request and waits for the four pages. */
    private fun openRatingPages(): DialogFragment {
        requestRating().view<View>(R.id.rating_bottom_dialog_bottom_positive_button).performClick()
        idleMainUntil { idle(); dialog("TAG_RATING_DIALOG_FRAGMENT ")?.dialog?.findViewById<View>(R.id.rating_level_4) != null }
        return dialog("TAG_RATING_DIALOG_FRAGMENT ")!!
    }

    private fun lastRating(version: String = "610001") = JsonParser.parseString(
        server.state.lastRating(101, mapOf("promotionId" to "11", "resourceVersionId" to version))).asJsonObject

    @Test
    fun aRatingSentThroughTheFourPagesReachesTheServerAndUpdatesTheAverage() {
        assertEquals("3 / 4", requestRating().view<TextView>(R.id.rating_bottom_dialog_text_middle).text.toString().replace('\u00A0', ' '))
        val pages = openRatingPages()

        // Choosing the satisfaction moves on to the difficulty, which "next" leaves unset.
        pages.view<View>(R.id.rating_level_4).performClick()
        idleMainUntil { idle(); pages.view<androidx.viewpager2.widget.ViewPager2>(R.id.rating_pager).currentItem == 1 }
        pages.view<View>(R.id.rating_next_button).performClick()
        idleMainUntil { idle(); pages.shows(R.id.rating_duration_slider) }
        pages.view<FluidSlider>(R.id.rating_duration_slider).position = 2f / 20
        pages.view<View>(R.id.rating_next_button).performClick()
        idleMainUntil { idle(); pages.shows(R.id.rating_comment_editText) }
        pages.view<EditText>(R.id.rating_comment_editText).setText("Fiche claire")
        pages.view<View>(R.id.rating_done_button).performClick()

        idleMainUntil { idle(); lastRating().has("comment") && dialog("TAG_RATING_DIALOG_FRAGMENT ") == null }
        val sent = lastRating()
        assertEquals(4, sent["satisfactionLevel"].asInt)
        assertEquals(0, sent["difficutyLevel"].asInt)
        assertEquals(2, sent["hoursSpent"].asInt)
        assertEquals("Fiche claire", sent["comment"].asString)
        val resource = Resource.getResourceWithDbId(context.contentResolver, "10001", true)
        assertEquals("3.5", resource.mAverageRating)
        assertEquals(4, resource.mUserRating)
    }

    @Test
    fun noClosesTheRequestWithoutSendingAnything() {
        // The quiz has no rating yet: the sheet says so.
        val sheet = requestRating("10002")
        assertEquals(View.VISIBLE, sheet.view<View>(R.id.rating_bottom_dialog_middle_no_rating_rl).visibility)
        sheet.view<View>(R.id.rating_bottom_dialog_bottom_negative_button).performClick()
        idle()
        assertNull(dialog(RequestRatingFragment.TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT))
        assertNull(dialog("TAG_RATING_DIALOG_FRAGMENT "))
        assertEquals(false, lastRating("610002").has("satisfactionLevel"))
    }

    @Test
    fun theConfigTurnsTheDurationSliderIntoAPadPicker() {
        server.state.setRemoteConfig("rating_config", """[{"appName": "ecolems", "enabled": true, "enableSliderDuration": false, "maxHoursDurationInHour": 20}]""")
        val pages = openRatingPages()
        pages.view<View>(R.id.rating_next_button).performClick()
        idle()
        pages.view<View>(R.id.rating_next_button).performClick()
        idleMainUntil { idle(); pages.shows(R.id.rating_duration_timePicker) }
        assertNull(pages.dialog!!.findViewById<View>(R.id.rating_duration_slider))
    }
}
