/*
 * Drives the monthly survey prompt against the stub server under Robolectric and checks what gets
 * posted, refused or skipped. Before each test the server is started and a student signs in, and
 * the server is reset afterwards. startPrompt hosts the prompt component in a bare activity and
 * calls it in lifecycle order; answerAndSend then walks the dialog's pager one page at a time.
 * Assertions read the posted response back from server state and the fail-cause entries from the
 * default shared preferences. The last test checks the rules and an answer entity directly, with
 * no screen.
 */
package com.draledex.lib.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.draledex.lib.ui.monthlyForm.MonthlyFormFragmentComponent
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesImpl
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.lib.ui.monthlyForm.domain.entities.ToolsAnswer
import com.draledex.lib.ui.monthlyForm.presentation.MonthlyFormFragment
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MonthlyFormTest {

    private lateinit var server: LmsServer
    /**
     * A getter, so the default preferences are looked up again on every read rather than captured
     * once.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(Lms.context)

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
    }

    @After
    fun stopServer() = LmsServer.reset()

    /** Starts the prompt as a screen does and returns the screen. */
    private fun startPrompt(): AppCompatActivity {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show the prompt's dialog fragment.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The component is driven by hand in the order a screen would call it: initialize, then
        // onResume, then startAsync.
        MonthlyFormFragmentComponent(activity, activity.supportFragmentManager).apply {
            initialize()
            onResume()
            startAsync()
        }
        return activity
    }

    /**
     * Returns null once no fragment carries this tag, and the tests treat that as proof the prompt
     * has closed.
     */
    private fun form(activity: AppCompatActivity) =
        activity.supportFragmentManager.findFragmentByTag("MonthlyFormFragment") as MonthlyFormFragment?

    private fun idle(ms: Long = 1500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the form and rates its five pages with [ratings], then sends it; each page is first tried unrated. */
    private fun answerAndSend(activity: AppCompatActivity, ratings: List<Int>) {
        // Waits for the dialog to show, then idles 1500 ms so the pager can lay out its first
        // page.
        idleMainUntil { form(activity)?.dialog?.isShowing == true }
        idle()
        val dialog = form(activity)!!.requireDialog()
        val pager = dialog.findViewById<ViewPager2>(R.id.mf_pager)
        // The first child of ViewPager2 is its inner RecyclerView, and the current page is taken
        // from its layout manager by position; the !! fails the test if that page is not laid out
        // yet.
        fun page(): View = (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem)!!
        // The start button leaves the intro page, so the rating at index i belongs to pager item i
        // + 1.
        page().findViewById<View>(R.id.mf_start).performClick()
        ratings.forEachIndexed { index, rating ->
            idle()
            // Only the last rating page offers send instead of next: with five ratings, indexes 0
            // to 3 use next and index 4 uses send.
            val leave = dialog.findViewById<View>(if (index < ratings.size - 1) R.id.mf_next_button else R.id.mf_send_button)
            assertEquals(View.VISIBLE, leave.visibility)
            // A page left unrated keeps the user on it.
            leave.performClick()
            idle()
            // Confirms the unrated click did not advance: at index 0 the pager is still on item 1.
            assertEquals(index + 1, pager.currentItem)
            val bar = page().findViewById<RatingBar>(R.id.mf_ratingBar)
            bar.rating = rating.toFloat()
            // The listener is called by hand with fromUser set to true, as a touch would do,
            // because setting the rating in code does not count as user input.
            bar.onRatingBarChangeListener.onRatingChanged(bar, rating.toFloat(), true)
            leave.performClick()
        }
        // Sending ends on pager item 6, one past the last rating page, or with an alert dialog,
        // which is the refusal path of the second test.
        idleMainUntil { idle(200); pager.currentItem == 6 || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    }

    @Test
    fun surveyIsShownAnsweredPageByPageAndPosted() {
        val activity = startPrompt()
        answerAndSend(activity, listOf(5, 4, 3, 2, 1))
        idle()
        form(activity)!!.requireDialog().findViewById<View>(R.id.mf_done_button).performClick()
        idle()

        // The done button removes the prompt fragment.
        assertNull(form(activity))
        // A completed prompt leaves -1 in the fail-cause timestamp; reading the default 0 would
        // mean the key was never written.
        assertEquals(-1L, prefs.getLong("monthlyform_fail_cause_time_stamp", 0))
        // Looks up the response stored for form 3 and user 101.
        val response = server.state.monthlyResponse(3, 101)
        assertEquals(2, response.getAsJsonObject("form")["version"].asInt)
        assertEquals("ANDROID", response.getAsJsonObject("source")["name"].asString)
        // Accueil, contenu, formateur, tools, accompagnement, with the question ids of the rules.
        assertEquals(listOf(1 to "5", 3 to "4", 2 to "3", 4 to "2", 5 to "1"),
            response.getAsJsonArray("responsesList").map { it.asJsonObject["idQuestion"].asInt to it.asJsonObject["value"].asString })
    }

    @Test
    fun secondResponseIsRefusedAsAlreadySubmitted() {
        val activity = startPrompt()
        // The competing answer is stored only after the prompt is showing, so the refusal happens
        // at send time and not when the form is fetched.
        idleMainUntil { form(activity)?.dialog?.isShowing == true }
        // Another device answers first.
        server.state.monthlyResponse(101, JsonParser.parseString(
            "{\"form\":{\"id\":3,\"version\":2},\"responsesList\":[{\"idQuestion\":1,\"value\":\"5\"}]}").asJsonObject)

        // The ratings are all 1 so this attempt cannot be confused with the stored "5".
        answerAndSend(activity, listOf(1, 1, 1, 1, 1))

        // The refusal is shown as a plain alert titled "Oups!".
        val oups = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Oups!", shadowOf(oups).title)
        oups.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(form(activity))
        // The refusal leaves the same -1 timestamp that a successful send leaves.
        assertEquals(-1L, prefs.getLong("monthlyform_fail_cause_time_stamp", 0))
        // The answer from the other device stays in place.
        assertEquals("5", server.state.monthlyResponse(3, 101).getAsJsonArray("responsesList")[0].asJsonObject["value"].asString)
    }

    @Test
    fun killSwitchOffFetchesNoForm() {
        // Turns the flag off for the app name "ecolems" through the stub's remote config.
        server.state.setRemoteConfig("monthly_form_enabled", "[{\"appName\":\"ecolems\",\"enabled\":false}]")
        val activity = startPrompt()
        // Idles in 100 ms steps until the timestamp becomes -1, which shows the prompt has
        // finished deciding.
        idleMainUntil { idle(100); prefs.getLong("monthlyform_fail_cause_time_stamp", 0) == -1L }
        idle()

        assertNull(form(activity))
        // The fetch would have recorded its outcome in the fail cause.
        assertEquals(Int.MIN_VALUE, prefs.getInt("monthlyform_fail_cause", Int.MIN_VALUE))
    }

    @Test
    fun rulesGiveEachQuestionItsIdAndDefaultAndAnswersTakeOnlyNumbers() {
        // A plain object with no Android state, so it is tested directly.
        val rules = MonthlyFormRulesImpl()
        // In page order the ids run 1, 3, 2, 4, 5, matching the list posted in the first test.
        assertEquals(listOf(1, 2, 3, 4, 5), listOf(QuestionsType.QT_ACCUEIL, QuestionsType.QT_FORMATEUR,
            QuestionsType.QT_CONTENU, QuestionsType.QT_TOOLS, QuestionsType.QT_ACCOMPAGNEMENT).map { rules.getQuestionId(it) })
        // toSet collapses the defaults, so a one-element set means every question type defaults to
        // "-1".
        assertEquals(setOf("-1"), QuestionsType.values().map { rules.getQuestionDefaultValue(it) }.toSet())

        // A new answer starts at the rules' default value.
        val answer = ToolsAnswer(rules)
        assertEquals("-1", answer.value)
        answer.value = "4"
        // A non-numeric value throws IllegalStateException, and the previous "4" is kept.
        assertThrows(IllegalStateException::class.java) { answer.value = "beaucoup" }
        assertEquals("4", answer.value)
    }
}
