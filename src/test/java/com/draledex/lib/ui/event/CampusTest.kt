package com.draledex.lib.ui.event

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.draledex.testing.row
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CampusTest {

    /** The main screen's frame, where the list tells when a search is done. */
    class Main : androidx.appcompat.app.AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(android.widget.FrameLayout(this).apply { id = R.id.id_toolbar_container })
        }
    }

    private lateinit var server: LmsServer
    private val context get() = Lms.context

    @Before
    fun startServer() {
        server = Lms.startServer()
        Lms.withoutRealTime()
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))


    private fun participants(eventId: Int) = JsonParser.parseString(server.state.events.campusEventDetail(101, eventId)).asJsonObject["participants"].asJsonArray
        .map { it.asJsonObject["userId"].asInt }

    @Test
    fun aSeatIsTakenUntilTwentyFourHoursBeforeTheEvent() {
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        val view = host(FragmentEventCampus.newInstance(), Main::class.java, R.id.id_toolbar_container).requireView()
        // The first visit explains the events.
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.confirm).performClick()
        val events = view.findViewById<RecyclerView>(R.id.recycler_view)
        idleMainUntil { idle(); events.childCount == 2 }

        val soon = events.row(R.id.title_event, "Petit-déjeuner des étudiants")
        assertEquals(View.INVISIBLE, soon.findViewById<View>(R.id.container_participate_btns).visibility)
        assertEquals("Inscriptions closes", soon.findViewById<TextView>(R.id.tv_subscription).text)

        events.row(R.id.title_event, "Atelier CV").findViewById<View>(R.id.bt_participate).performClick()
        val confirm = ShadowDialog.getLatestDialog() as Dialog
        confirm.findViewById<CheckBox>(R.id.check_confirm).performClick()
        confirm.findViewById<View>(R.id.confirm).performClick()
        idleMainUntil { idle(); 101 in participants(701) }
        idleMainUntil { idle(); events.row(R.id.title_event, "Atelier CV").findViewById<TextView>(R.id.tv_seats).text.startsWith("2") }
    }

    @Test
    fun afterAnEventTheSchoolTellsWhoCame() {
        Lms.signIn("bruno.leroy@ecole.example", "Formateur#1")
        val screen = Robolectric.buildActivity(PlanningEventCampusDetailActivity::class.java,
            Intent(context, PlanningEventCampusDetailActivity::class.java).putExtra("planning_event_campus_id", 703)).setup().get()
        idleMainUntil { idle(); screen.findViewById<TextView>(R.id.title_event).text == "Forum des entreprises" }
        screen.findViewById<View>(R.id.container_nb_participants).performClick()
        idleMainUntil { idle(); screen.findViewById<RecyclerView?>(R.id.recycler_participants)?.childCount == 2 }
        val list = screen.findViewById<RecyclerView>(R.id.recycler_participants)
        list.row(R.id.user_name, "Alice M.").findViewById<View>(R.id.tv_attendance).performClick()
        val choices = ShadowDialog.getLatestDialog() as AlertDialog
        choices.listView.performItemClick(choices.listView.getChildAt(1), 1, 1)
        idleMainUntil { idle(); server.state.events.attendanceOf(703, 101).let { !it.isJsonNull && it.asBoolean } }
    }
}
