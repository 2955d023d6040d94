/*
 * Robolectric tests of the home screen. They check the completion bars of each parcours and
 * matière, and the assiduity list of projects with their percentage, remaining days and status
 * colour, plus the hours and daily pace shown when a project row is clicked. One test checks
 * ProjectRulesImpl directly, and another checks what is shown offline. @Before starts the stub
 * server with a student who has courses and real time turned off, and @After resets the server.
 */
package com.draledex.lib.ui.home

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.abstracts.BaseScreensTest
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.ui.assiduityTracking.domain.model.Project
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRulesImpl
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.draledex.testing.texts
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeTest {

    private lateinit var server: LmsServer
    private val context get() = Lms.context

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.studentWithCourses()
        Lms.withoutRealTime()
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))


    /**
     * Hosts ChartFragment in the BaseScreensTest screen at rl_app_bar and returns the project list
     * once its three rows are present.
     */
    private fun home(): RecyclerView {
        val view = host(ChartFragment.newInstance(), BaseScreensTest.Screen::class.java, R.id.rl_app_bar).requireView()
        val projects = view.findViewById<RecyclerView>(R.id.rv_assiduity)
        idleMainUntil { idle(); projects.childCount == 3 }
        return projects
    }

    @Test
    fun homeShowsTheCompletionAndTheProjectsWithTheirStatusAndPace() {
        // The law module done: its matière is complete, the parcours half.
        server.state.setProgress(101, com.google.gson.JsonParser.parseString("[10000, 10001, 10002, 10003]").asJsonArray, 100)
        // Fetches the courses again so the progress just set on the server reaches the app before
        // home is built.
        Lms.run { ObservableTask(context, ObservableTask.GET_COURSES, null, null) }
        val projects = home()
        val bars = projects.rootView.findViewById<LinearLayout>(R.id.ll_chart_progress)
        // Each bar is read as its label paired with its ProgressBar value, in on-screen order.
        assertEquals(listOf("Diplôme de Comptabilité et de Gestion" to 50, "Fondamentaux du droit" to 100, "Introduction à la comptabilité" to 0),
            (0 until 3).map { bars.getChildAt(it).findViewById<TextView>(R.id.tv_chart_label).text.toString() to bars.getChildAt(it).findViewById<ProgressBar>(R.id.pb_chart).progress })

        assertEquals(listOf("17 %", "44 %", "100 %"), projects.texts(R.id.tv_assiduity_progression))
        assertEquals(listOf("180 jours restants", "60 jours restants", "Formation terminée"), projects.texts(R.id.tv_assiduity_remaining_days))
        // The status view's background is a ColorDrawable, so its color is compared with the
        // resolved colour ints.
        assertEquals(listOf(R.color.assiduity_bad, R.color.assiduity_good, R.color.assiduity_good).map { ContextCompat.getColor(context, it) },
            (0 until 3).map { (projects.getChildAt(it).findViewById<android.view.View>(R.id.view_assiduity_status).background as ColorDrawable).color })

        projects.getChildAt(0).performClick()
        // Clicking the first project adds one child (3 becomes 4), and that is the only hours
        // text, read at [0].
        idleMainUntil { idle(); projects.childCount == 4 }
        assertEquals("100 h faites sur 600 h (attendu à ce jour : 240 h)", projects.texts(R.id.tv_assiduity_hours)[0])
        assertEquals("Rythme à tenir : 2 h 46 par jour", projects.texts(R.id.tv_assiduity_daily_pace)[0])
        // With four children, index 3 is the last one. Opening it makes a fifth child, and its
        // pace is the second one shown, read at [1].
        projects.getChildAt(3).performClick()
        idleMainUntil { idle(); projects.childCount == 5 }
        // This project's remaining days read "Formation terminée" at 279, and it has no pace to
        // keep.
        assertEquals("Aucun rythme à tenir", projects.texts(R.id.tv_assiduity_daily_pace)[1])
    }

    @Test
    fun aProjectWithoutContractualHoursCountsAsDone() {
        // A project built with zero values throughout is expected to report 100 percent progress.
        val project = ProjectAssiduity(Project(1, 0, 0, 0, "OPCO Atlas", emptyList()), 0, 0, 0f)
        assertEquals(100, ProjectRulesImpl().getProgressionInPercent(project))
    }

    @Test
    fun offlineTheProjectsLastReceivedAreShown() {
        home()
        // The first home() call loaded the projects while online. The second hosts a new fragment
        // with the network off and must show the same values.
        Lms.network(false)
        assertEquals(listOf("17 %", "44 %", "100 %"), home().texts(R.id.tv_assiduity_progression))
    }
}
