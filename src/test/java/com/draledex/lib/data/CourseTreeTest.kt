/*
 * Fills the course tree from the stub server and checks the parcours, module, theme, resource and
 * document rows it creates. It also checks that a refresh prunes what the server no longer sends
 * but keeps local download state, and that the document resolver closes every cursor it gets when
 * nothing is found. A second test checks that progress and favourite changes on resources show up
 * in every level above them. The setup fetches a fresh tree for every test.
 */
package com.draledex.lib.data

import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Matiere
import com.draledex.lib.data.provider.Module
import com.draledex.lib.data.provider.Parcours
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.Theme
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl
import com.draledex.stubserver.LmsServer
import com.draledex.testing.Lms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseTreeTest {

    private val context get() = Lms.context

    @Before
    fun signIn() {
        Lms.startServer()
        Lms.signIn("alice.martin@ecole.example", "Azerty123!")
        // Every test starts from this fetched tree.
        Lms.run { ObservableTask(context, 4, null, null) }
    }

    @After
    fun stopServer() = LmsServer.reset()

    @Test
    fun fetchFillsTheTreeAndARefreshKeepsDownloadState() {
        // Sorted by database id because query order is not relied on.
        val parcours = Parcours.ParcoursM.getAllParcours(context).sortedBy { it.mDbId }
        assertEquals(listOf("1", "2"), parcours.map { it.mDbId })
        assertEquals(2, parcours[0].mNumberOfMatiere)
        assertTrue(parcours[0].mForumEnabled)
        // The module row carries its matiere name directly, together with its theme count.
        val module = Module.Modules.getModuleFromId(context, "100")
        assertEquals("Fondamentaux du droit", module.mMatiereName)
        assertEquals(2, module.mNumberOfThemes)
        // Loading with children fills the document list. This PDF has exactly one document,
        // downloaded from the stub server.
        val resource = Resource.getResourceByIdWithChild(context.contentResolver, "10001", false)
        assertEquals(Resource.VIEW_TYPE_PDF, resource.mType)
        assertEquals("http://localhost:18080/files/90002/sources-du-droit.pdf", resource.mDocumentsList.single().mDownloadUrl)
        assertTrue(resource.isForumEnabled(context))

        val resolver = DownloadableDocumentResolverImpl(DownloadableDocumentBuilder())
        // Marks the PDF document as downloaded, with a local path, and writes it back through the
        // provider.
        val pdf = resolver.getDocumentWithId(context.contentResolver, "90002")!!
        pdf.mDownloaded = true
        pdf.mDownloadStatus = DownloadableDocument.STATUS_DOWNLOADED
        pdf.mFilePath = "/data/docs/90002.pdf"
        DownloadableDocument.DownloadableDocuments.updateDocument(context.contentResolver, pdf)
        // Another account sees only parcours 1. Refetching under it removes parcours 2 and theme
        // 2000 but must leave the local download fields of document 90002 untouched.
        Lms.signIn("david.durand@ecole.example", "Soleil2026")
        Lms.run { ObservableTask(context, 4, null, null) }

        assertEquals(listOf("1"), Parcours.ParcoursM.getAllParcours(context).map { it.mDbId })
        assertNull(Theme.Themes.getThemeFromId(context.contentResolver, "2000", false))
        // This lookup is by database id, while the one above is by server id. Both use the same
        // value here.
        val kept = resolver.getDocumentWithDbId(context.contentResolver, "90002")!!
        assertTrue(kept.mDownloaded)
        assertEquals("/data/docs/90002.pdf", kept.mFilePath)
        // The downloaded list holds only the document marked above.
        assertEquals(listOf("90002"), resolver.getAllDownLoadedDocuments(context.contentResolver).map { it.mId })

        // A document that is not there is looked for again, and each empty answer is closed.
        val answers = mutableListOf<android.database.Cursor>()
        // Registers a provider under the app's authority that answers every query with an empty
        // cursor and records each one.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.draledex.ecolems.data.Provider", object : android.content.ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                android.database.MatrixCursor(arrayOf("_id")).also { answers += it }
            override fun getType(uri: android.net.Uri): String? = null
            override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
            override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
        })
        assertNull(resolver.getDocumentWithDbId(context.contentResolver, "404"))
        assertNull(resolver.getDocumentWithId(context.contentResolver, "404"))
        // Together the two missing-id lookups make 42 queries, and every cursor they received has
        // been closed.
        assertEquals(42 to 42, answers.size to answers.count { it.isClosed })
    }

    @Test
    fun progressAndFavouritesRollUpToTheParcours() {
        // Progress set on two resources of theme 1000 must show at the theme, module, matiere and
        // parcours levels.
        val pdf = Resource.getResourceWithId(context.contentResolver, "10001", false)
        pdf.updateProgress(context, 2)
        Resource.getResourceWithId(context.contentResolver, "10000", false).updateProgress(context, 1)

        assertEquals(50, Theme.Themes.getThemeFromId(context.contentResolver, "1000", false).mProgress)
        assertEquals(25, Module.Modules.getModuleFromId(context, "100").mProgress)
        assertEquals(25, Matiere.Matieres.getMatiereFromId(context, "10").mProgress)
        // The parcours reads lower than its matiere; it has two matieres, as checked in the first
        // test.
        assertEquals(12, Parcours.ParcoursM.getParcoursFromDBId(context, "1").mProgress)

        // updateFav writes the flag set on the in-memory object, and the counts on theme, module
        // and matiere follow it.
        pdf.mIsFavorited = true
        pdf.updateFav(context)
        assertEquals(1, Theme.Themes.getThemeFromId(context.contentResolver, "1000", false).mNbFavorites)
        assertEquals(1, Module.Modules.getModuleFromId(context, "100").mNbFavorites)
        assertEquals(1, Matiere.Matieres.getMatiereFromId(context, "10").mNbFavorites)
        assertTrue(Resource.getResourceWithId(context.contentResolver, "10001", false).mIsFavorited)
        pdf.mIsFavorited = false
        pdf.updateFav(context)
        // Unfavouriting brings the matiere count back to 0 and clears the stored flag.
        assertEquals(0, Matiere.Matieres.getMatiereFromId(context, "10").mNbFavorites)
        assertFalse(Resource.getResourceWithId(context.contentResolver, "10001", false).mIsFavorited)
    }
}
