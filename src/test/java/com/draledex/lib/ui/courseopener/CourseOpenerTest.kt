/*
 * Checks how the course opener turns a resource into a reader screen or a download, against the
 * stub server under Robolectric. Setup signs in, skips the survey prompt, runs task 4, and builds
 * a bare host activity and a created download service that every open goes through. open asks
 * CourseOpener to open a resource's document, picks the choice-dialog entry by its label, and
 * returns the next started intent. start then launches that intent's reader, so a test can read
 * the address its web view loaded or the file its player was given. Download tests read each
 * document's status back through the resolver.
 */
package com.draledex.lib.ui.courseopener

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.courseopener.readers.ReaderSlidesActivity
import com.draledex.lib.ui.courseopener.readers.ReaderVideoJWActivity
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity
import com.draledex.lib.ui.download.DownloadFragmentContainer
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.host
import com.draledex.testing.idleMainUntil
import com.draledex.testing.moduleDetail
import com.draledex.testing.row
import com.longtailvideo.jwplayer.JWPlayerSupportFragment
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseOpenerTest {

    private lateinit var server: LmsServer
    private lateinit var screen: AppCompatActivity
    /**
     * The service is created but not bound; tests hand it to CourseOpener and call its methods
     * directly.
     */
    private lateinit var service: DocumentDownloadService
    private val context get() = Lms.context
    /**
     * Reads documents through the content resolver, so tests see the status and paths the service
     * stored.
     */
    private val documents = DownloadableDocumentResolverImpl(DownloadableDocumentBuilder())

    @Before
    fun signIn() {
        server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.skipMonthlyForm()
        Lms.run { ObservableTask(context, 4, null, null) }
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Only onCreate runs; the downloads-screen test binds this same instance through the
        // shadow application.
        service = Robolectric.buildService(DocumentDownloadService::class.java).create().get()
    }

    @After
    fun stopServer() = LmsServer.reset()

    private fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The !! fails the test if the document id is not in local storage.
     */
    private fun document(id: String) = documents.getDocumentWithId(context.contentResolver, id)!!

    /** Opens the resource's document as its row does, answering the prompt with [choice]; waits for a [reader] to start. */
    private fun open(resourceId: String, choice: Int?, reader: Boolean = true): Intent? {
        // Passing true loads the resource together with its child documents.
        val resource = Resource.getResourceByIdWithChild(context.contentResolver, resourceId, true)
        CourseOpener(screen, service).openDownloadableDocument(resource, "", false)
        // Idles so the choice dialog is up before answer looks for it.
        idle()
        choice?.let { answer(it) }
        // Download choices start no activity, so waiting is skipped when reader is false and the
        // returned intent is null.
        if (reader) idleMainUntil { idle(); shadowOf(screen).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, so a later open sees only its own.
        return shadowOf(screen).nextStartedActivity
    }

    /** Picks [choice] in the prompt that the opener shows. */
    private fun answer(choice: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws if no entry matches the label's string.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == context.getString(choice) }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
    }

    /**
     * reified lets A's class be used in buildActivity; the reader is idled once after setup.
     */
    private inline fun <reified A : FragmentActivity> start(intent: Intent): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get().also { idle() }

    /**
     * single() requires the player config to hold exactly one playlist item.
     */
    private fun playedFile(reader: FragmentActivity) =
        (reader.supportFragmentManager.findFragmentById(R.id.container_mctivity_module) as JWPlayerSupportFragment).player.config.playlist.single().file

    @Test
    fun eachReaderFamilyOpensTheDocumentsAddress() {
        // A quiz is never downloaded: the web reader opens at once.
        val quiz = open("10002", null)!!
        // The quiz type is passed to the web reader as an extra.
        assertEquals("quiz", quiz.getStringExtra(ReaderWebContentActivity.ARG_DOCUMENT_TYPE))
        val quizReader = start<ReaderWebContentActivity>(quiz)
        assertEquals("http://localhost:18080/files/90003/quiz.html",
            shadowOf(quizReader.findViewById<WebView>(R.id.wv_web_reader_fragment)).lastLoadedUrl)

        // A video read online plays its address.
        val video = open("20000", R.string.course_opener_dialog_choice_PLAY_STREAM_MEDIA)!!
        // A plain video uses the general play-online label, and JW videos use their own.
        assertEquals("http://localhost:18080/files/92000/mentions.mp4", playedFile(start<ReaderVideoJWActivity>(video)))

        // A JW Player video streams from the link the server gives.
        val stream = open("10000", R.string.course_opener_jwplayer_dialog_choice_PLAY_STREAM_MEDIA)!!
        // The streamed address comes from the server's link, with ?link=1, rather than from the
        // document's stored file.
        assertEquals("http://localhost:18080/files/jw/jw-src-01/stream.m3u8?link=1", playedFile(start<ReaderVideoJWActivity>(stream)))
    }

    @Test
    fun aResourceWithSeveralDocumentsListsThemAndItsVideoOpensBesideTheSlides() {
        Lms.withoutRealTime()
        Lms.bindDownloads()
        // Opens the detail of module 200.
        val detail = moduleDetail("200", 2)
        detail.findViewById<RecyclerView>(R.id.recycler_view_modules).row(R.id.tv_resource_title, "La facture commentée").performClick()
        // The row opens the resource-selection dialog instead of a reader.
        val choice = detail.supportFragmentManager.findFragmentByTag(DialogResourceSelection.TAG) as DialogResourceSelection
        val rows = choice.requireView().findViewById<ViewGroup>(R.id.dialog_content_resource)
        // Waits until the dialog has filled in exactly one row.
        idleMainUntil { idle(); rows.childCount == 1 }
        // The chapters and the slides go with the video: only the video is listed.
        assertEquals("La facture commentée", choice.requireView().findViewById<TextView>(R.id.tv_resource_title).text.toString())
        // The single row is labelled with the video's name.
        assertEquals("La facture commentée", rows.getChildAt(0).findViewById<TextView>(R.id.tv_resource_type).text.toString())
        rows.getChildAt(0).performClick()
        idle()
        // After the row click, the same play-online choice is offered as for a plain video.
        answer(R.string.course_opener_dialog_choice_PLAY_STREAM_MEDIA)
        idleMainUntil { idle(); shadowOf(detail).peekNextStartedActivity() != null }
        val richMedia = shadowOf(detail).nextStartedActivity
        // The rich-media intent opens the slides reader with the slides address as an extra, and
        // the player inside it plays the video.
        assertEquals(ReaderSlidesActivity::class.java.name, richMedia.component!!.className)
        assertEquals("http://localhost:18080/files/92003/diapositives.html", richMedia.getStringExtra("SLIDE_URL"))
        assertEquals("http://localhost:18080/files/92001/facture.mp4", playedFile(start<ReaderSlidesActivity>(richMedia)))
    }

    @Test
    fun aDownloadedDocumentOpensFromItsFileAndAJwDownloadUsesTheServersLink() {
        // A download choice starts no reader, so open returns null.
        assertEquals(null, open("10001", R.string.course_opener_dialog_choice_START_DOWNLOAD, reader = false))
        // Waits until the service has stored the PDF as downloaded.
        idleMainUntil { document("90002").mDownloadStatus == DownloadableDocument.STATUS_DOWNLOADED }
        // The second open needs no answer: the downloaded document opens directly in the web
        // reader.
        val pdf = start<ReaderWebContentActivity>(open("10001", null)!!)
        assertEquals("file://" + document("90002").mFilePath, shadowOf(pdf.findViewById<WebView>(R.id.wv_web_reader_fragment)).lastLoadedUrl)
        // The local file's scripts may not read other files or other origins.
        val settings = pdf.findViewById<WebView>(R.id.wv_web_reader_fragment).settings
        // Both settings are compared together as one pair.
        assertEquals(false to false, settings.allowFileAccessFromFileURLs to settings.allowUniversalAccessFromFileURLs)

        // Starts the HD download of the JW video.
        open("10000", R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_HD, reader = false)
        idleMainUntil { document("90001").mDownloadStatus == DownloadableDocument.STATUS_DOWNLOADED }
        // The stored download address is the 720 link the server returned, not the stream.
        assertEquals("http://localhost:18080/files/jw/jw-src-01/video-720.mp4?link=1", document("90001").mDownloadUrl)
    }

    @Test
    fun theDownloadsScreenListsPausesAndResumes() {
        // Maps the service's component to this instance's binder, so the downloads screen binds to
        // the same service the test drives.
        shadowOf(context as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(context, DocumentDownloadService::class.java), service.onBind(Intent()))
        val downloads = host(DownloadFragmentContainer.newInstance())
        val list = downloads.requireView().findViewById<RecyclerView>(R.id.downloads_list)
        // Resumes both documents by database id, then pauses the video, leaving the PDF
        // downloading.
        service.resumeDownloadsForDocumentWithIds(arrayListOf(document("90002").mDbId, document("92000").mDbId))
        service.pauseDownloadForDocumentsWithIds(arrayListOf(document("92000").mDbId))

        // Searches only laid-out child rows and returns null when no row has that name.
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.download_name).text == name }
        // The paused video shows "En pause".
        idleMainUntil { idle(); row("Mentions obligatoires")?.findViewById<TextView>(R.id.download_status)?.text == "En pause" }
        // Pressing the button resumes the video; it then reaches "Téléchargé" and its button is
        // hidden.
        row("Mentions obligatoires")!!.findViewById<Button>(R.id.download_pause_resume).performClick()
        idleMainUntil { idle(); row("Mentions obligatoires")?.findViewById<TextView>(R.id.download_status)?.text == "Téléchargé" }
        assertEquals(View.GONE, row("Mentions obligatoires")!!.findViewById<View>(R.id.download_pause_resume).visibility)
        assertTrue(row("Fiche sources du droit") != null)
    }
}
