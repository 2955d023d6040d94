/*
 * Covers the campus event list and detail screens under Robolectric, on a screen 2000dp high so
 * the listed rows fit. Setup starts the stub server without the real-time connection, and each
 * test signs in its own account. participants reads an event's participant ids from the server's
 * detail JSON for user 101, which is how seat-taking and declining are checked. Both detail
 * helpers launch the detail screen and wait until it shows the expected title, so later lookups
 * see loaded data.
 */
package com.draledex.lib.ui.event

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.mainActivity.MainActivity
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import com.draledex.testing.openDrawer
import com.draledex.testing.row
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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


    /**
     * Parses the server's detail JSON for user 101 and event eventId, and returns each
     * participant's userId.
     */
    private fun participants(eventId: Int) = JsonParser.parseString(server.state.events.campusEventDetail(101, eventId)).asJsonObject["participants"].asJsonArray
        .map { it.asJsonObject["userId"].asInt }

    /** The detail screen that [intent] opens, once it shows the event [title]. */
    private fun detail(intent: Intent, title: String) = Robolectric.buildActivity(PlanningEventCampusDetailActivity::class.java, intent).setup().get()
        .also { detail -> idleMainUntil { idle(); detail.findViewById<TextView>(R.id.title_event).text == title } }

    /**
     * Builds the intent with the event id under "planning_event_campus_id".
     */
    private fun detail(eventId: Int, title: String) =
        detail(Intent(context, PlanningEventCampusDetailActivity::class.java).putExtra("planning_event_campus_id", eventId), title)

    @Test
    fun fromTheDrawerASeatIsTakenWithTheBoxTickedThenDeclinedFromTheDetail() {
        Lms.studentWithCourses()
        Lms.bindDownloads()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens the drawer's "Évènements" entry, then "Campus".
        main.openDrawer("Évènements", "Campus")
        // The first visit explains the events.
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.confirm).performClick()
        val events = main.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is ready once two event rows are laid out.
        idleMainUntil { idle(); events.childCount == 2 }

        val soon = events.row(R.id.title_event, "Petit-déjeuner des étudiants")
        // For an event whose registration is closed, the participate buttons are INVISIBLE,
        // keeping their space, and the row reads "Inscriptions closes".
        assertEquals(View.INVISIBLE, soon.findViewById<View>(R.id.container_participate_btns).visibility)
        assertEquals("Inscriptions closes", soon.findViewById<TextView>(R.id.tv_subscription).text)

        events.row(R.id.title_event, "Atelier CV").findViewById<View>(R.id.bt_participate).performClick()
        val confirm = ShadowDialog.getLatestDialog() as Dialog
        // Confirm stays disabled until the box is ticked.
        assertFalse(confirm.findViewById<View>(R.id.confirm).isEnabled)
        confirm.findViewById<CheckBox>(R.id.check_confirm).performClick()
        confirm.findViewById<View>(R.id.confirm).performClick()
        // The seat is first checked on the server, then in the row, whose seat text must start
        // with "2".
        idleMainUntil { idle(); 101 in participants(701) }
        idleMainUntil { idle(); events.row(R.id.title_event, "Atelier CV").findViewById<TextView>(R.id.tv_seats).text.startsWith("2") }

        events.row(R.id.title_event, "Atelier CV").performClick()
        // The detail screen is opened from the intent that the row click started.
        val detail = detail(shadowOf(main).nextStartedActivity, "Atelier CV")
        assertEquals("Détail de l'évènement", detail.supportActionBar!!.title)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.container_attached_files).visibility)
        // Declining from the detail screen removes user 101 from the server's list.
        detail.findViewById<View>(R.id.bt_not_participate).performClick()
        idleMainUntil { idle(); 101 !in participants(701) }
    }

    @Test
    fun theDetailOfAnEventClosingWithinADaySaysSoAndListsNoFiles() {
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        val detail = detail(702, "Petit-déjeuner des étudiants")
        // isShown is true only if the view and all its ancestors are visible.
        assertEquals(true, detail.findViewById<View>(R.id.tv_subscription).isShown)
        assertEquals("Inscriptions closes", detail.findViewById<TextView>(R.id.tv_subscription).text)
        // An event with no files hides the attachments container.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.container_attached_files).visibility)
    }

    @Test
    fun afterAnEventTheSchoolTellsWhoCame() {
        // Signs in the trainer account.
        Lms.signIn("bruno.leroy@ecole.example", "Formateur#1")
        val screen = detail(703, "Forum des entreprises")
        // Tapping the count opens the participant list.
        screen.findViewById<View>(R.id.container_nb_participants).performClick()
        // The list is looked up as nullable because it may not be inflated yet.
        idleMainUntil { idle(); screen.findViewById<RecyclerView?>(R.id.recycler_participants)?.childCount == 2 }
        val list = screen.findViewById<RecyclerView>(R.id.recycler_participants)
        // White on the badge's colour, whatever the answer.
        assertEquals(context.getColor(R.color.white), list.row(R.id.user_name, "Alice M.").findViewById<TextView>(R.id.tv_attendance).currentTextColor)
        list.row(R.id.user_name, "Alice M.").findViewById<View>(R.id.tv_attendance).performClick()
        val choices = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the second choice; the wait below expects attendance to be stored as true for user
        // 101.
        choices.listView.performItemClick(choices.listView.getChildAt(1), 1, 1)
        // Attendance is JsonNull until recorded, so that is checked before asBoolean is read.
        idleMainUntil { idle(); server.state.events.attendanceOf(703, 101).let { !it.isJsonNull && it.asBoolean } }
    }
}
