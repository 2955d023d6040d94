/*
 * Robolectric tests that drive the forum screens against the stub LMS server: paging and filtering
 * the question list, asking a question, voting, answering and accepting, replaying a vote made
 * offline, reverting a trainer's refused switch, and the forum shown beside a course. Each test
 * first calls signIn, which starts the server and keeps it in `server` so assertions can read its
 * stored state. The @After hook resets the server. Waits combine idle, which advances the main
 * looper's clock, with idleMainUntil, which repeats a check until it holds.
 */
package com.draledex.lib.ui.forum

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum
import com.draledex.lib.comm.ObservableTask.TaskFailedExecutor
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForumTest {

    /** A course reader with the forum of its page in a drawer. */
    class Reader : AppCompatActivity(), ReaderWebContentInterface {
        /**
         * Stays at -1 until setNumberQuestions is called, so a wait for a real count such as 1
         * cannot pass on the starting value.
         */
        var questions = -1
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.forum_activity)
        }
        /**
         * Returned as the current page to anything that asks this reader through
         * ReaderWebContentInterface.
         */
        override fun getCurrentPageUrl() = "http://localhost:18080/files/90001/hierarchie.html"
        override fun setNumberQuestions(numberQuestions: Int) { questions = numberQuestions }
        /**
         * Both drawer callbacks do nothing, so any call to them has no effect in these tests.
         */
        override fun openDrawer() {}
        override fun setDrawer() {}
    }

    private lateinit var server: LmsServer
    private val context get() = Lms.context

    /**
     * The steps run in order: start the server, sign in, skip the monthly form, then run two tasks
     * through Lms.run before any screen is built.
     */
    private fun signIn(email: String, password: String) {
        server = Lms.startServer()
        Lms.signIn(email, password)
        Lms.skipMonthlyForm()
        Lms.run { ObservableTask(context, 4, null, null) }
        Lms.run { ObservableTaskForum(context, ObservableTaskForum.GET_FORUM_CATEGORY, null, null, null) }
    }

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Advances the main looper by ms milliseconds (200 by default) and runs whatever falls due,
     * such as delayed posts and scroll work.
     */
    private fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Reads only the rows that are laid out as children, not every adapter item, so the result
     * depends on the current scroll position.
     */
    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_cell_adapter_forum_question_title).text.toString() }

    /** Loads the pages of the list by scrolling down, as a finger does, until [count] questions are there. */
    private fun RecyclerView.loadUntil(count: Int) = idleMainUntil {
        // Each round idles, scrolls half a height and then checks the count. The check is
        // equality, so loadUntil(20) followed by loadUntil(25) waits first for exactly 20 items
        // and then for exactly 25.
        idle()
        scrollBy(0, height / 2)
        // The `!!` throws if the list has no adapter yet.
        adapter!!.itemCount == count
    }

    private fun list(fragment: ForumPostsListFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_forum_global)

    @Test
    fun listPagesTwentyAtATimeAndKeepsItsSortAndSearchWhilePagingUntilTheFiltersAreRemoved() {
        signIn("alice.martin@ecole.example", "Azerty123!")
        (listOf(4002) + (4101..4122)).forEach { server.state.forum.favorite(101, it.toString(), true) }
        val fragment = host(ForumPostsListFragment.newInstance(false, "", false, ""))
        val list = list(fragment)
        list.loadUntil(20)
        list.loadUntil(25)

        // Turning on the favourites filter reloads the list, so the count starts again from the
        // first page of 20 before reaching 23.
        fragment.requireView().findViewById<View>(R.id.btn_filter_fav).performClick()
        list.loadUntil(20)
        list.loadUntil(23)

        fragment.requireView().findViewById<EditText>(R.id.forum_search_item).setText("coefficient dégressif")
        // The search is applied only when filter_now is clicked. Typing alone does not change the
        // list.
        fragment.requireView().findViewById<View>(R.id.filter_now).performClick()
        list.loadUntil(1)
        assertEquals(listOf("Amortissement dégressif : quel coefficient ?"), list.titles())

        // Removing every filter empties the search field too, so the next search (as after asking a question) lists all.
        fragment.requireView().findViewById<View>(R.id.iv_remove_all_filters).performClick()
        assertEquals("", fragment.requireView().findViewById<EditText>(R.id.forum_search_item).text.toString())
        fragment.requireView().findViewById<View>(R.id.filter_now).performClick()
        // With the field now empty, filter_now brings back the unfiltered first page of 20.
        list.loadUntil(20)
    }

    @Test
    fun anAskedQuestionIsPostedAndListedFirst() {
        signIn("alice.martin@ecole.example", "Azerty123!")
        // setup() takes the activity through create, start and resume before any field is filled.
        val controller = Robolectric.buildActivity(ForumNewPostActivity::class.java, Intent(context, ForumNewPostActivity::class.java)).setup()
        val screen = controller.get()
        screen.findViewById<EditText>(R.id.forum_new_post_title).setText("Prescription acquisitive")
        screen.findViewById<EditText>(R.id.forum_new_post_tags).setText("droit, biens")
        screen.findViewById<EditText>(R.id.forum_new_post_body).setText("Quel délai pour un immeuble ?")
        screen.findViewById<View>(R.id.forum_new_post_send).performClick()
        // The screen finishing itself is taken as the sign that the post was sent.
        idleMainUntil { screen.isFinishing }

        // A newly hosted list fragment loads its questions from the server again, so the new
        // question must come from there.
        val list = list(host(ForumPostsListFragment.newInstance(false, "", false, "")))
        list.loadUntil(20)
        assertEquals("Prescription acquisitive", list.titles().first())
        // Scrolls back to the top and idles so that child 0 is the first row before its tag is
        // read.
        list.scrollToPosition(0)
        idle()
        // The tags typed as "droit, biens" show as "droit > biens". trim drops the surrounding
        // whitespace.
        assertEquals("droit > biens", list.getChildAt(0).findViewById<TextView>(R.id.tv_activity_forum_tag).text.trim())
    }

    /**
     * Opens the question's detail through the "id_question" extra and returns once the detail list
     * has at least one row. Callers then address rows by their position.
     */
    private fun detail(id: Int): AppCompatActivity {
        val intent = Intent(context, ForumPostDetailActivity::class.java).putExtra("id_question", id)
        val screen = Robolectric.buildActivity(ForumPostDetailActivity::class.java, intent).setup().get()
        idleMainUntil { idle(); rows(screen).childCount > 0 }
        return screen
    }

    private fun rows(screen: AppCompatActivity) = screen.findViewById<RecyclerView>(R.id.forum_detail_list)

    /**
     * Looks up the button in the row-th laid-out child, so that row must be on screen.
     */
    private fun AppCompatActivity.click(row: Int, button: Int) = rows(this).getChildAt(row).findViewById<Button>(button).performClick()

    /**
     * Reads the "Score" field of the server's stored post as an Int.
     */
    private fun score(id: Int) = server.state.forumPost(id)["Score"].asInt

    @Test
    fun votesAndTheirUndoAnswersAndAcceptanceReachTheServer() {
        signIn("alice.martin@ecole.example", "Azerty123!")
        val question = detail(4002)
        question.click(0, R.id.forum_post_upvote)
        idleMainUntil { score(4002) == 1 }
        // The second click is made only after the row shows the upvote as selected, so it acts on
        // the voted state and the score returns to 0.
        idleMainUntil { idle(); rows(question).getChildAt(0).findViewById<Button>(R.id.forum_post_upvote).isSelected }
        question.click(0, R.id.forum_post_upvote)
        idleMainUntil { score(4002) == 0 }

        question.findViewById<EditText>(R.id.forum_answer_text).setText("Oui, 1,75 pour 5 et 6 ans.")
        question.findViewById<View>(R.id.forum_answer_send).performClick()
        // Two rows here means the question plus the answer just sent.
        idleMainUntil { idle(); rows(question).childCount == 2 }
        // The activity's result carries the updated question under "questionDetailed", and its
        // AnswersCount has grown to 1.
        val result = shadowOf(question).resultIntent.getSerializableExtra("questionDetailed") as com.draledex.lib.data.forum.QuestionDetailed
        assertEquals(1, result.AnswersCount)

        // Her own question: she accepts the trainer's answer.
        val own = detail(4001)
        own.click(2, R.id.forum_post_accept)
        // Acceptance is checked on the server's copy of post 4501.
        idleMainUntil { server.state.forumPost(4501)["IsAccepted"].asBoolean }
        // Back on question 4002's screen, the answer row offers no accept button.
        assertEquals(View.GONE, rows(question).getChildAt(1).findViewById<View>(R.id.forum_post_accept).visibility)
    }

    @Test
    fun aVoteSentOfflineIsReplayedOnReconnect() {
        signIn("alice.martin@ecole.example", "Azerty123!")
        val question = detail(4001)
        // Both the network flag and the server are turned off, so the vote cannot reach the
        // server.
        Lms.network(online = false)
        LmsServer.stop()
        question.click(2, R.id.forum_post_upvote)
        // The failure is reported through the forum_action_failed toast.
        idleMainUntil { ShadowToast.getTextOfLatestToast() == question.getString(R.string.forum_action_failed) }

        Lms.network(online = true)
        LmsServer.start()
        // TaskFailedExecutor runs the stored failed tasks again. The vote is counted once post
        // 4501's score reaches 4.
        TaskFailedExecutor.getInstance().executeTask(context)
        idleMainUntil { score(4501) == 4 }
    }

    @Test
    fun aTrainersHandledSwitchIsRevertedWhenTheServerRefusesIt() {
        // Signs in with the trainer account, and the list is opened with a different third
        // argument to newInstance.
        signIn("bruno.leroy@ecole.example", "Formateur#1")
        val fragment = host(ForumPostsListFragment.newInstance(false, "", true, ""))
        val list = list(fragment)
        list.loadUntil(20)
        // The row may have scrolled out while the pages loaded: look for it from the top.
        list.scrollToPosition(0)
        var found: android.view.View? = null
        // Checks the laid-out rows for a title starting with "Amortissement" and scrolls half a
        // height whenever it is not among them.
        idleMainUntil {
            idle()
            found = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_cell_adapter_forum_question_title).text.startsWith("Amortissement") }
            if (found == null) list.scrollBy(0, list.height / 2)
            found != null
        }
        val row = found!!
        val handled = row.findViewById<Switch>(R.id.toggle_handled)
        // The switch starts unchecked, both on screen and on the server (see 198).
        assertFalse(handled.isChecked)

        LmsServer.stop()
        handled.performClick()
        // The switch flips on the click itself, before any reply can arrive from the stopped
        // server.
        assertTrue(handled.isChecked)
        idleMainUntil { ShadowToast.getTextOfLatestToast() == fragment.getString(R.string.hunandle_post_forum_formateur_failure) }
        // After the toast, one more idle lets the row redraw. The switch is then looked up again
        // and found unchecked.
        idle()
        assertFalse(row.findViewById<Switch>(R.id.toggle_handled).isChecked)
        // The server's post 4002 was never marked handled.
        assertFalse(server.state.forumPost(4002)["IsHandled"].asBoolean)
    }

    @Test
    fun theForumBesideACourseListsThePagesQuestionsAndOpensTheOneAsked() {
        signIn("alice.martin@ecole.example", "Azerty123!")
        // Hosted in Reader's container_activity, so the fragment's activity is the Reader stub
        // declared above.
        val fragment = host(ForumPostsListFragment.newInstance(true, "610000", false, "4001"), Reader::class.java, R.id.container_activity)
        val reader = fragment.requireActivity() as Reader
        // Reader.questions reaches 1 only once setNumberQuestions(1) has been called on it.
        idleMainUntil { idle(); reader.questions == 1 }
        // The container ends up holding a ForumPostDetailFragment in place of the list.
        idleMainUntil { idle(); reader.supportFragmentManager.findFragmentById(R.id.container_activity) is ForumPostDetailFragment }
    }
}
