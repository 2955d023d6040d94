/*
 * Robolectric tests of resource rating from a module's detail. Marking a resource "Terminé" brings
 * up a request sheet, whose yes button opens the four-page rating dialog that sends to the server
 * and refreshes the average. They also check that "no" sends nothing, and that the remote config
 * can swap the duration slider for a picker. @Before starts the server, opens the module detail
 * into `screen` and waits for the quiz score to settle. @After resets the server.
 */
package com.draledex.lib.ui.mediastore.rating

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.RequestRatingFragment
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.draledex.testing.moduleDetail
import com.draledex.testing.row
import com.google.gson.JsonParser
import com.ramotion.fluidslider.FluidSlider
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.DecimalFormat
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RatingTest {

    private lateinit var server: LmsServer
    /**
     * Set in signIn before any test body runs.
     */
    private lateinit var screen: FragmentActivity
    private val context get() = Lms.context
    /**
     * A getter, so the list is looked up again on `screen` each time it is read.
     */
    private val list get() = screen.findViewById<RecyclerView>(R.id.recycler_view_modules)

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.studentWithCourses()
        Lms.withoutRealTime()
        Lms.bindDownloads()
        screen = moduleDetail()
        // Once the quiz's score has come, the list no longer changes by itself.
        idleMainUntil { idle(); list.row(R.id.tv_resource_title, "Quiz : les sources du droit").findViewById<TextView>(R.id.tv_score).text == "70%" }
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Returns null when no fragment has that tag.
     */
    private fun dialog(tag: String) = screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun <V : View> DialogFragment.view(id: Int): V = requireDialog().findViewById(id)

    /**
     * False when the view is missing as well as when it is hidden.
     */
    private fun DialogFragment.shows(id: Int) = requireDialog().findViewById<View>(id)?.isShown == true

    /** Marks the resource of the module's detail "Terminé" from its row, through "En cours", as the user does; answers the request sheet. */
    private fun requestRating(title: String = "Fiche : les sources du droit"): DialogFragment {
        // Picks choice 1 and then choice 2 on the same row, reopening the choices dialog and
        // idling each time.
        for (choice in 1..2) {
            list.row(R.id.tv_resource_title, title).findViewById<View>(R.id.tv_progression_selection).performClick()
            val choices = ShadowDialog.getLatestDialog() as AlertDialog
            choices.listView.performItemClick(choices.listView.getChildAt(choice), choice, choice.toLong())
            idle()
        }
        // The request sheet appears under its tag only after the resource is marked finished.
        idleMainUntil { idle(); dialog(RequestRatingFragment.TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT) != null }
        return dialog(RequestRatingFragment.TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT)!!
    }

    /** Accepts the request and waits for the four pages. */
    private fun openRatingPages(sheet: DialogFragment = requestRating()): DialogFragment {
        sheet.view<View>(R.id.rating_bottom_dialog_bottom_positive_button).performClick()
        // The tag is matched exactly, trailing space included. The pages count as ready once
        // rating_level_4 exists in the dialog.
        idleMainUntil { idle(); dialog("TAG_RATING_DIALOG_FRAGMENT ")?.dialog?.findViewById<View>(R.id.rating_level_4) != null }
        return dialog("TAG_RATING_DIALOG_FRAGMENT ")!!
    }

    /**
     * Parses the server's last rating for these keys. The version defaults to the one used for the
     * "Fiche" resource in these tests.
     */
    private fun lastRating(version: String = "610001") = JsonParser.parseString(
        server.state.lastRating(101, mapOf("promotionId" to "11", "resourceVersionId" to version))).asJsonObject

    @Test
    fun aRatingSentThroughTheFourPagesReachesTheServerAndUpdatesTheAverage() {
        val sheet = requestRating()
        // Non-breaking spaces become plain spaces so the text can be compared with "3 / 4".
        assertEquals("3 / 4", sheet.view<TextView>(R.id.rating_bottom_dialog_text_middle).text.toString().replace('\u00A0', ' '))
        val pages = openRatingPages(sheet)

        // Choosing the satisfaction moves on to the difficulty, which "next" leaves unset.
        pages.view<View>(R.id.rating_level_4).performClick()
        idleMainUntil { idle(); pages.view<androidx.viewpager2.widget.ViewPager2>(R.id.rating_pager).currentItem == 1 }
        pages.view<View>(R.id.rating_next_button).performClick()
        idleMainUntil { idle(); pages.shows(R.id.rating_duration_slider) }
        // The slider position is a fraction, and 2f / 20 = 0.1, which the sent rating is expected
        // to record as 2 hours (see 600).
        pages.view<FluidSlider>(R.id.rating_duration_slider).position = 2f / 20
        pages.view<View>(R.id.rating_next_button).performClick()
        idleMainUntil { idle(); pages.shows(R.id.rating_comment_editText) }
        pages.view<EditText>(R.id.rating_comment_editText).setText("Fiche claire")
        pages.view<View>(R.id.rating_done_button).performClick()

        // Waits for both the comment on the server and the dialog having closed.
        idleMainUntil { idle(); lastRating().has("comment") && dialog("TAG_RATING_DIALOG_FRAGMENT ") == null }
        val sent = lastRating()
        assertEquals(4, sent["satisfactionLevel"].asInt)
        // The key is read as the server spells it, and it holds 0 because "next" left the
        // difficulty unset.
        assertEquals(0, sent["difficutyLevel"].asInt)
        assertEquals(2, sent["hoursSpent"].asInt)
        assertEquals("Fiche claire", sent["comment"].asString)
        val resource = Resource.getResourceWithId(context.contentResolver, "10001", true)
        // The average is stored as the string "3.5" and the user's own rating as 4.
        assertEquals("3.5", resource.mAverageRating)
        assertEquals(4, resource.mUserRating)
        // DecimalFormat follows the default locale, so the expected text is formatted the same way
        // instead of being written out as "3.5/4".
        idleMainUntil { idle(); list.row(R.id.tv_resource_title, "Fiche : les sources du droit").findViewById<TextView>(R.id.tv_satisfaction).text == DecimalFormat("0.0").format(3.5) + "/4" }
    }

    @Test
    fun noClosesTheRequestWithoutSendingAnything() {
        // The quiz has no rating yet: the sheet says so.
        val sheet = requestRating("Quiz : les sources du droit")
        // With no ratings yet, the sheet shows its no-rating block.
        assertEquals(View.VISIBLE, sheet.view<View>(R.id.rating_bottom_dialog_middle_no_rating_rl).visibility)
        sheet.view<View>(R.id.rating_bottom_dialog_bottom_negative_button).performClick()
        idle()
        assertNull(dialog(RequestRatingFragment.TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT))
        assertNull(dialog("TAG_RATING_DIALOG_FRAGMENT "))
        // The quiz's version has no satisfactionLevel on the server, so nothing was sent.
        assertEquals(false, lastRating("610002").has("satisfactionLevel"))
    }

    @Test
    fun theConfigTurnsTheDurationSliderIntoAPadPicker() {
        // A remote config entry turns the slider off and sets a maximum of 20 hours.
        server.state.setRemoteConfig("rating_config", """[{"appName": "ecolems", "enabled": true, "enableSliderDuration": false, "maxHoursDurationInHour": 20}]""")
        val pages = openRatingPages()
        pages.view<View>(R.id.rating_next_button).performClick()
        idle()
        // Two "next" clicks lead past satisfaction and difficulty to the duration page.
        pages.view<View>(R.id.rating_next_button).performClick()
        idleMainUntil { idle(); pages.shows(R.id.rating_duration_timePicker) }
        // Only the picker is built, so the dialog has no slider view at all.
        assertNull(pages.dialog!!.findViewById<View>(R.id.rating_duration_slider))
    }
}
