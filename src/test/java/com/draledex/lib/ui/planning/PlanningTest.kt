/*
 * Checks the planning screen, the lives list with its filters and favourites, and a live's detail
 * screen against a stub server set up with a student who has courses. The h2000dp qualifier gives
 * a tall screen, so every row the assertions read is laid out at once. Each test hosts or builds a
 * screen, clicks views, and waits through idleMainUntil with idle() advancing the main looper 300
 * ms per check. Answers to lives are read back with liveAnswer, so a click is tied to what the
 * server stored. Started activities are taken from the shadow and built by hand, since Robolectric
 * does not launch them.
 */
package com.draledex.lib.ui.planning

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.live.FragmentLiveView
import com.draledex.lib.ui.mainActivity.MainActivity
import com.draledex.lib.ui.mediastore.LiveActivity
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.draledex.testing.openDrawer
import com.draledex.testing.row
import com.draledex.testing.texts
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PlanningTest {

    /**
     * Assigned before every test. Being lateinit, it throws if read earlier.
     */
    private lateinit var server: LmsServer
    private val context get() = Lms.context

    @Before
    fun signIn() {
        // The server is started before the student and real-time setup, which then apply to this
        // server.
        server = Lms.startServer()
        Lms.studentWithCourses()
        Lms.withoutRealTime()
    }

    /**
     * Resets the server after each test so answers and favourites do not carry over.
     */
    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))



    /**
     * Parses user 101's detail of a live and returns its "participation" object. Tests then read
     * that object's own "participation" field, which is JSON null until the live is answered.
     */
    private fun liveAnswer(liveId: Int) = JsonParser.parseString(server.state.events.liveDetail(101, liveId)).asJsonObject["participation"].asJsonObject

    @Test
    fun thePlanningSortsModulesIntoFinishedOngoingAndUpcoming() {
        val planning = host(NewPlanningFragment.newInstance()).requireView().findViewById<RecyclerView>(R.id.rv_planning_fragment)
        // Four module titles mean every module row has been bound.
        idleMainUntil { idle(); planning.texts(R.id.tv_title).size == 4 }
        // Only three section headers appear, one per state, in this order.
        assertEquals(listOf("Devrait être terminé", "En cours", "À venir"), planning.texts(R.id.section_title))
        // Upcoming modules, the latest first.
        assertEquals(listOf("Les factures", "Introduction au droit", "Le compte de résultat", "Le bilan"), planning.texts(R.id.tv_title))
        // row finds the child whose title view shows that text, and the click then starts the
        // module's detail.
        planning.row(R.id.tv_title, "Introduction au droit").performClick()
        val detail = shadowOf(planning.context as android.app.Activity).nextStartedActivity
        // The module id travels as a string extra.
        assertEquals("100", detail.getStringExtra(ModuleDetailActivity.ARG_MODULE_ID))
    }

    @Test
    fun livesAreFetchedFilteredAndAnsweredAndTodaysRunningLiveIsJoinedFromTheFavourites() {
        Lms.bindDownloads()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens the "Lives" child of the drawer's "Évènements" entry.
        main.openDrawer("Évènements", "Lives")
        val lives = main.findViewById<RecyclerView>(R.id.live_list)
        // Today, my formation: the live whose meeting runs offers to join it, also among the favourites.
        idleMainUntil { idle(); lives.texts(R.id.title_live) == listOf("Classe virtuelle : le bilan") }
        // Stars the only live, so the favourites filter on the next line shows it.
        lives.getChildAt(0).findViewById<View>(R.id.add_live_to_favorite).performClick()
        main.findViewById<View>(R.id.btn_filter_favorite).performClick()
        // ?.let gives null while there is no row yet, so the comparison with true keeps waiting
        // instead of failing.
        idleMainUntil { idle(); lives.getChildAt(0)?.findViewById<TextView>(R.id.bt_event_url)?.let { it.isShown && it.isEnabled && it.text == "Rejoindre" } == true }
        lives.getChildAt(0).findViewById<View>(R.id.bt_event_url).performClick()
        val screen = shadowOf(main)
        var live: Intent? = null
        // Each poll drains every started activity until the queue is empty and keeps the last one
        // carrying "url_to_load". A value found earlier is kept, because the drained queue would
        // otherwise lose it.
        idleMainUntil { idle(); live = generateSequence { screen.nextStartedActivity }.lastOrNull { it.hasExtra("url_to_load") } ?: live; live != null }
        // The join button must open the meeting page of live 502 on the stub server.
        assertEquals("http://localhost:18080/files/lives/502/meeting.html", live!!.getStringExtra("url_to_load"))

        // The school's lives join the coming ones once asked for; each row keeps its own host.
        main.findViewById<View>(R.id.btn_filter_futur).performClick()
        main.findViewById<CheckBox>(R.id.box_filter_shool).performClick()
        idleMainUntil { idle(); lives.texts(R.id.title_live) == listOf("Méthodologie : réussir ses examens") }
        // Mine and school together are no longer the default filter: the bar shows both.
        assertEquals("Ma formationMon école" to View.VISIBLE, main.findViewById<TextView>(R.id.tv_current_filter).let { it.text.toString() to it.visibility })
        // The owner shown is the live's own host, not the signed-in user.
        assertEquals(listOf("Claire P."), lives.texts(R.id.owner_live_name))
        lives.getChildAt(0).findViewById<View>(R.id.bt_participate).performClick()
        // Waits until the server has stored an answer.
        idleMainUntil { idle(); !liveAnswer(503)["participation"].isJsonNull }
        // "Participate" is stored as 1.
        assertEquals(1, liveAnswer(503)["participation"].asInt)
        main.findViewById<View>(R.id.btn_filter_today).performClick()
        idleMainUntil { idle(); lives.texts(R.id.title_live) == listOf("Classe virtuelle : le bilan") }
        // Going back to today shows the first live again, with its own host.
        assertEquals(listOf("Bruno L."), lives.texts(R.id.owner_live_name))

        // Coming lives starred from every scope show no replay among the favourites; the replay tab's own replay opens.
        main.findViewById<View>(R.id.btn_filter_futur).performClick()
        // The all-scopes checkbox shows two upcoming lives.
        main.findViewById<CheckBox>(R.id.box_filter_all).performClick()
        idleMainUntil { idle(); lives.childCount == 2 }
        (0 until 2).forEach { lives.getChildAt(it).findViewById<View>(R.id.add_live_to_favorite).performClick(); idle() }
        main.findViewById<View>(R.id.btn_filter_favorite).performClick()
        // Both starred lives are upcoming, so neither offers a replay.
        idleMainUntil { idle(); lives.texts(R.id.bt_event_url).count { it == "Replay indisponible" } == 2 }
        main.findViewById<View>(R.id.btn_filter_replay).performClick()
        idleMainUntil { idle(); "Révisions : les sources du droit" in lives.texts(R.id.title_live) }
        val replay = lives.row(R.id.title_live, "Révisions : les sources du droit").findViewById<TextView>(R.id.bt_event_url)
        assertEquals("Voir le replay" to true, replay.text.toString() to replay.isEnabled)
        replay.performClick()
        // The intent started by the replay click is built into a LiveActivity so the page its web
        // view loads can be read.
        val page = shadowOf(Robolectric.buildActivity(LiveActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            .findViewById<android.webkit.WebView>(R.id.webViewSection))
        idleMainUntil { idle(); page.lastLoadedUrl != null }
        assertEquals("http://localhost:18080/files/lives/501/replay.html", page.lastLoadedUrl)
    }

    @Test
    fun aLiveFavouriteTheServerRefusesIsReverted() {
        // The list is hosted alone, and its single row is the live that is cancelled next.
        val view = host(FragmentLiveView.newInstance(4)).requireView()
        val lives = view.findViewById<RecyclerView>(R.id.live_list)
        idleMainUntil { idle(); lives.childCount == 1 }
        // The live is cancelled on the server after the row is shown, so the star request that
        // follows is refused.
        server.state.events.cancelLive(502)
        val star = lives.getChildAt(0).findViewById<android.widget.ImageView>(R.id.add_live_to_favorite)
        star.performClick()
        // Waits for the failure toast, matching only the start of its text.
        idleMainUntil { idle(); org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.startsWith("La mise à jour de vos favoris a échoué") == true }
        // After the refusal, the star is drawn from the "off" resource again.
        assertEquals(R.drawable.btn_forum_fav_off, shadowOf(lives.getChildAt(0).findViewById<android.widget.ImageView>(R.id.add_live_to_favorite).drawable).createdFromResId)

        // A pull to refresh shows the server's lives as they are now: the cancelled one is gone.
        val swipe = view.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_container_wall)
        (swipe.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner stopping is taken as the end of the reload.
        idleMainUntil { idle(); !swipe.isRefreshing }
        // The cancelled live is no longer among the server's lives, so the list is empty.
        assertEquals(0, lives.adapter!!.itemCount)
    }

    @Test
    fun aLivesDetailTakesTheAnswerAndOffersItsReplay() {
        val upcoming = Robolectric.buildActivity(PlanningEventDetailActivity::class.java,
            Intent(context, PlanningEventDetailActivity::class.java).putExtra("planning_event_id", 504)).setup().get()
        idleMainUntil { idle(); upcoming.findViewById<TextView>(R.id.tv_event_title).text == "Conférence : le métier d'expert-comptable" }
        // Answers "perhaps" on the upcoming live 504.
        upcoming.findViewById<View>(R.id.bt_perhaps_participate).performClick()
        idleMainUntil { idle(); !liveAnswer(504)["participation"].isJsonNull }
        // "Perhaps" is stored as 3.
        assertEquals(3, liveAnswer(504)["participation"].asInt)
        // A meeting that does not run ("false") offers no join.
        assertEquals(View.GONE, upcoming.findViewById<View>(R.id.btn_join_live).visibility)

        val past = Robolectric.buildActivity(PlanningEventDetailActivity::class.java,
            Intent(context, PlanningEventDetailActivity::class.java).putExtra("planning_event_id", 501)).setup().get()
        // Waits until the replay button of past live 501 is shown before clicking it.
        idleMainUntil { idle(); past.findViewById<View>(R.id.bt_event_url).isShown }
        past.findViewById<View>(R.id.bt_event_url).performClick()
        val replay = shadowOf(past).nextStartedActivity
        // The replay opens in LiveActivity, with the replay page of live 501 as its "url_to_load".
        assertEquals(LiveActivity::class.java.name, replay.component!!.className)
        assertEquals("http://localhost:18080/files/lives/501/replay.html", replay.getStringExtra("url_to_load"))
    }
}
