/*
 * Drives DocumentDownloadService directly, without binding, on documents from the fetched course
 * tree. It checks queue order, pausing and resuming, and the renewal of an expired video link.
 * Document state is always reread from the provider, so polls see what the service wrote. The stub
 * server serves every file at the same size, which the tests use to check that files are complete.
 */
package com.draledex.lib.services

import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import com.draledex.testing.idleMainUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {

    private val context get() = Lms.context
    /**
     * Shared by document(), which rereads the row on every call.
     */
    private val resolver = DownloadableDocumentResolverImpl(DownloadableDocumentBuilder())

    @After
    fun stopServer() = LmsServer.reset()

    /**
     * Throws if the document does not exist.
     */
    private fun document(id: String) = resolver.getDocumentWithId(context.contentResolver, id)!!

    @Test
    fun queuedDocumentsAreDownloadedInTurnAndAnExpiredJwLinkIsRenewed() {
        val server = Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.run { ObservableTask(context, 4, null, null) }
        val service = Robolectric.buildService(DocumentDownloadService::class.java).create().get()

        // Gives the video what the renewal path uses: a media type, a JW resource id, a height and
        // a first link. It then generates file paths from a name built off the document and saves
        // the row, so the service reads these values.
        val video = document("90001") as JwPlayerDownloadableDocument
        video.mJwPlayerMediaType = JwPlayerMediaType.VIDEO
        video.mJwPlayerResourceId = "jw-src-01"
        video.mJwPlayerVideoHeight = 720
        video.mDownloadUrl = "http://localhost:18080/files/jw/jw-src-01/video-720.mp4?link=1"
        video.generateDownloadFilePaths(JwPlayerDownloadableDocument.buildFileNameFromDocument(video), context)
        DownloadableDocument.DownloadableDocuments.updateDocument(context.contentResolver, video)
        // The stored first link now fails on the server, so the download must get a new one.
        server.state.expireJwLinks()

        // The video is queued second, so right after the call it is still waiting behind 92000.
        service.resumeDownloadsForDocumentWithIds(arrayListOf(document("92000").mDbId, video.mDbId))
        assertEquals(DownloadableDocument.STATUS_WAITING, document("90001").mDownloadStatus)
        // Polls up to 20 s while the main looper runs both downloads.
        idleMainUntil(timeoutMs = 20_000) { document("90001").mDownloadStatus == DownloadableDocument.STATUS_DOWNLOADED }

        listOf("92000", "90001").map { document(it) }.forEach {
            assertTrue(it.mDownloaded)
            // Each file must be fully written: 256 KiB, which is 262144 bytes.
            assertEquals(256 * 1024L, File(it.mFilePath).length())
        }
        // The renewed link is persisted on the document.
        assertTrue(document("90001").mDownloadUrl.endsWith("?link=2"))
    }

    @Test
    fun aPausedDownloadStaysPausedUntilResumed() {
        Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        Lms.run { ObservableTask(context, 4, null, null) }
        val service = Robolectric.buildService(DocumentDownloadService::class.java).create().get()
        // Database ids are captured first, because the service works on those.
        val ids = arrayListOf(document("90002").mDbId, document("92000").mDbId)

        service.resumeDownloadsForDocumentWithIds(ids)
        // The pause comes right after queueing, before the main looper runs anything.
        service.pauseDownloadForDocumentsWithIds(arrayListOf(ids[1]))
        idleMainUntil(timeoutMs = 20_000) { document("90002").mDownloadStatus == DownloadableDocument.STATUS_DOWNLOADED }
        // Even after the first download has finished, the paused document does not start.
        assertEquals(DownloadableDocument.STATUS_PAUSED, document("92000").mDownloadStatus)

        // Resuming the same id lets it finish.
        service.resumeDownloadsForDocumentWithIds(arrayListOf(ids[1]))
        idleMainUntil(timeoutMs = 20_000) { document("92000").mDownloadStatus == DownloadableDocument.STATUS_DOWNLOADED }
    }
}
