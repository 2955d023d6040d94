/*
 * Robolectric tests of the "Vos matières" media store. They cover the grid of parcours, matières
 * and school services, the path from a matière to its modules and a module's detail, and the
 * online library link and a live replay. They also cover a module's themes and resources, a
 * progress choice rolling up to the matière, a refused favourite being reverted, and the Elephorm
 * catalogue down to its course reader. @Before starts the stub server with a student who has
 * courses, fetches school info, turns real time off and binds downloads. @After resets the server.
 */
package com.draledex.lib.ui.mediastore

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Matiere
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity
import com.draledex.lib.ui.mediastore.elephorm.ElephormActivity
import com.draledex.lib.ui.mediastore.elephorm.ElephormCourseContentActivity
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.draledex.testing.moduleDetail
import com.draledex.testing.row
import com.draledex.testing.texts
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.studilib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MediastoreTest {

    private lateinit var server: LmsServer
    private val context get() = Lms.context

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.studentWithCourses()
        // The school info task runs during setup, before any screen is built.
        Lms.run { ObservableTask(context, ObservableTask.GET_SCHOOL_INFO, null, null) }
        Lms.withoutRealTime()
        Lms.bindDownloads()
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))


    private fun moduleDetailList() = moduleDetail().findViewById<RecyclerView>(R.id.recycler_view_modules)

    /** The progress of a resource in the course tree the server gives the user. */
    private fun serverProgress(resourceId: String): Int {
        // Searches the JSON depth first. An array yields its first match, an object with
        // "documents" and the wanted "id" is the match, any other object searches its values in
        // order, and primitives give null.
        fun find(node: JsonElement): JsonObject? = when {
            node.isJsonArray -> node.asJsonArray.firstNotNullOfOrNull { find(it) }
            node.isJsonObject && node.asJsonObject.has("documents") && node.asJsonObject["id"].asString == resourceId -> node.asJsonObject
            node.isJsonObject -> node.asJsonObject.entrySet().firstNotNullOfOrNull { find(it.value) }
            else -> null
        }
        // The `!!` throws when the server's course tree has no such resource.
        return find(JsonParser.parseString(server.state.parcours(101)))!!["progress"].asInt
    }

    /** The "Vos matières" grid, once its three sections show. */
    private fun grid(): RecyclerView {
        val grid = host(MatiereListFragment.newInstance()).requireView().findViewById<RecyclerView>(R.id.recycler_view_parcours)
        // Waits until all three section titles are laid out before any test reads the grid.
        idleMainUntil { idle(); grid.texts(R.id.section_parcours_title).size == 3 }
        return grid
    }

    @Test
    fun theGridShowsEachParcoursWithItsMatieresAndTheSchoolsServices() {
        val grid = grid()
        assertEquals(listOf("DCG 2026 - Diplôme de Comptabilité et de Gestion", "BTS CG 2026 - BTS Comptabilité et Gestion", "Ressources Complémentaires"),
            grid.texts(R.id.section_parcours_title))
        // Reads the first section's summary line only.
        assertEquals("2 Matières | 3 Modules | 0 Favoris", grid.texts(R.id.section_parcours_info).first())
        assertEquals(listOf("Fondamentaux du droit", "Introduction à la comptabilité", "Contrôle et traitement comptable", "Elephorm", "Annales DCG", "Bibliothèque en ligne"),
            grid.texts(R.id.tv_matiere_name))
    }

    @Test
    fun aMatiereOpensItsModulesAndAModuleItsDetail() {
        val grid = grid()
        grid.row(R.id.tv_matiere_name, "Fondamentaux du droit").performClick()
        // nextStartedActivity takes the started intent off the queue, and its "id_matiere" is
        // "10".
        val modules = shadowOf(grid.context as android.app.Activity).nextStartedActivity
        assertEquals("10", modules.getStringExtra("id_matiere"))
        // The module list is built from that same intent, so it loads the modules of matière 10.
        val screen = Robolectric.buildActivity(ModuleListActivity::class.java, modules).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_modules)
        idleMainUntil { idle(); list.texts(R.id.tv_module_title) == listOf("Introduction au droit") }
        list.getChildAt(0).performClick()
        assertEquals("100", shadowOf(screen).nextStartedActivity.getStringExtra(ModuleDetailActivity.ARG_MODULE_ID))
    }

    @Test
    fun theOnlineLibraryOpensTheLinkTheServerGives() {
        val grid = grid()
        grid.row(R.id.tv_matiere_name, "Bibliothèque en ligne").performClick()
        val activity = shadowOf(grid.context as android.app.Activity)
        // peekNextStartedActivity leaves the intent queued, and nextStartedActivity then takes it.
        idleMainUntil { idle(); activity.peekNextStartedActivity() != null }
        // The started intent wraps the page to open under Intent.EXTRA_INTENT, as a chooser intent
        // does.
        val link = activity.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://localhost:18080/files/scholarvox/session-101.html", link.dataString)
    }

    @Test
    fun aReplayPlaysTheAddressOfItsLive() {
        val screen = Robolectric.buildActivity(LiveActivity::class.java, Intent(context, LiveActivity::class.java).putExtra("live_id", 501)).setup().get()
        val page = shadowOf(screen.findViewById<android.webkit.WebView>(R.id.webViewSection))
        // The replay page for live 501 is expected in the WebView once the live's data has
        // arrived.
        idleMainUntil { idle(); page.lastLoadedUrl == "http://localhost:18080/files/lives/501/replay.html" }
    }

    @Test
    fun theModuleListsItsThemesAndResources() {
        val list = moduleDetailList()
        assertEquals(listOf("Les sources du droit", "L'organisation judiciaire"), list.texts(R.id.tv_theme_title))
        // Each theme's resources stand under their category headers, in the categories' order.
        assertEquals(listOf("Exercices", "Leçons", "Vidéos", "Leçons"), list.texts(R.id.tv_section_title))
        // Resource titles follow the same order as the section headers above.
        assertEquals(listOf("Quiz : les sources du droit", "Fiche : les sources du droit", "La hiérarchie des normes", "Les juridictions"),
            list.texts(R.id.tv_resource_title))
        // The quiz shows the score of the attempt the server holds.
        idleMainUntil { idle(); list.row(R.id.tv_resource_title, "Quiz : les sources du droit").findViewById<TextView>(R.id.tv_score).text == "70%" }
    }

    @Test
    fun aProgressChoiceReachesTheServerAndRollsUpToTheMatiere() {
        val list = moduleDetailList()
        // Opens the progress choices of the "Les juridictions" row.
        list.row(R.id.tv_resource_title, "Les juridictions").findViewById<View>(R.id.tv_progression_selection).performClick()
        val choices = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 is picked, and the server must then hold 50 for resource 10003.
        choices.listView.performItemClick(choices.listView.getChildAt(1), 1, 1)
        idleMainUntil { idle(); serverProgress("10003") == 50 }
        // Its theme is at 50 and the other at 0: the module and its matière at 25.
        assertEquals(25, Matiere.Matieres.getMatiereFromId(context, "10").mProgress)
    }

    @Test
    fun aFavouriteTheServerRefusesIsReverted() {
        val list = moduleDetailList()
        // The resource is withdrawn on the server so that the favourite request for it is refused.
        server.state.withdrawResource("10003")
        // Gives every data source a default MediaInfo, so Robolectric's media player shadow has
        // info for whatever is set during the click.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        list.row(R.id.tv_resource_title, "Les juridictions").findViewById<View>(R.id.rl_favorited).performClick()
        // The local flag turns true at once, before the server answers.
        assertEquals(true, Resource.getResourceWithId(context.contentResolver, "10003", true)!!.mIsFavorited)
        // After the refusal arrives, the local flag is set back to false.
        idleMainUntil { idle(); !Resource.getResourceWithId(context.contentResolver, "10003", true)!!.mIsFavorited }
    }

    @Test
    fun theElephormCatalogueLeadsFromCategoriesToCourses() {
        val screen = Robolectric.buildActivity(ElephormActivity::class.java).setup().get()
        // In portrait the pane shown is the last one open.
        fun pane(): RecyclerView? = (screen.findViewById<ViewGroup>(R.id.elephorm_main_layout).getChildAt(0) as ViewGroup?)
            ?.let { it.getChildAt(it.childCount - 1) }?.findViewById(R.id.elephorm_view_recyclerview)
        // A missing pane gives null, which never equals the list, so the check simply fails until
        // the pane shows.
        fun shows(id: Int, vararg titles: String) = pane()?.texts(id) == titles.toList()

        idleMainUntil { idle(); shows(R.id.elephorm_item_list_title, "Bureautique", "Gestion") }
        // Each click opens a deeper pane, and pane() then finds it as the layout's last child.
        pane()!!.row(R.id.elephorm_item_list_title, "Bureautique").performClick()
        idleMainUntil { idle(); shows(R.id.elephorm_item_list_title, "Tableurs", "Traitement de texte") }
        pane()!!.row(R.id.elephorm_item_list_title, "Tableurs").performClick()
        // The newest course first; a card shortens a title too long for it.
        idleMainUntil {
            idle()
            val cards = pane()?.texts(R.id.title_training).orEmpty()
            // A card may shorten its title and add "...". An empty title would match startsWith,
            // so the first card's title must also be non-empty.
            cards.size == 2 && cards.first().isNotEmpty() && "Tableaux croisés dynamiques".startsWith(cards[0].removeSuffix("..."))
                && "Tableur : les bases".startsWith(cards[1].removeSuffix("..."))
        }
        // Each card shows its image, title, subtitle and duration with room to read them.
        val card = pane()!!.getChildAt(0)
        // Every part of the card must be shown and have a non-zero width and height.
        listOf(R.id.image_training, R.id.title_training, R.id.subtitle_training, R.id.time_training)
            .forEach { assertTrue(card.findViewById<View>(it).let { view -> view.isShown && view.width > 0 && view.height > 0 }) }
        card.performClick()
        idleMainUntil { idle(); shadowOf(screen).peekNextStartedActivity() != null }
        val course = shadowOf(screen).nextStartedActivity
        val reader = Robolectric.buildActivity(ElephormCourseContentActivity::class.java, course).setup().get()
        // The reader's WebView loads the server's reader page with the course and user in its
        // query.
        assertEquals("http://localhost:18080/files/elephorm/reader.html?course=9781234567880&user=ÉCOLE LMS_101",
            shadowOf(reader.findViewById<android.webkit.WebView>(R.id.reader_training)).lastLoadedUrl)
    }
}
