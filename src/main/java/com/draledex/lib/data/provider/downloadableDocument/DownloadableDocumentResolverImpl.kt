/*
 * Looks up downloadable documents with ContentResolver queries on the downloads content URI, and
 * turns each row into a document through the injected builder. The two single-document lookups
 * differ only in the column they match, _id or dow_id. When no row is found, each passes a
 * reference to its own lookup to checkAndRetryGetDataFromDb. The list queries filter on dow_status
 * and build one document for each row.
 */
package com.draledex.lib.data.provider.downloadableDocument

import android.content.ContentResolver

import com.draledex.lib.data.provider.checkAndRetryGetDataFromDb

class DownloadableDocumentResolverImpl(private val documentBuilder: DownloadableDocument.Builder) : DownloadableDocumentResolver {

    /**
     * Public entry point: it always starts with retrying enabled.
     */
    override fun getDocumentWithDbId(contentResolver: ContentResolver, id: String): DownloadableDocument? {
        return getDocumentWithDbId(contentResolver, id, true)
    }

    /**
     * Only the first matching row is read, so any further rows with the same id are ignored.
     */
    private fun getDocumentWithDbId(contentResolver: ContentResolver, id: String, retryIfNull: Boolean) : DownloadableDocument?{
        var doc : DownloadableDocument? = null
        val c = contentResolver.query(
            DownloadableDocument.DownloadableDocuments.CONTENT_URI,
            null,
            "_id = ?",
            arrayOf(id),
            null
        )
        // A null cursor and an empty result both leave doc null, and that null is what triggers
        // the retry branch below.
        if (c != null) {
            if (c.count > 0) {
                c.moveToFirst()
                // The shared builder is reset to this cursor, which also clears any delimiter
                // cursor left over from an earlier call.
                doc = documentBuilder.cursor(c).build()
            }
            // The cursor is closed only after build has finished reading the row. The builder
            // keeps a reference to the closed cursor until its next setter call.
            c.close()
        }
        if (doc == null && retryIfNull) {
            doc = checkAndRetryGetDataFromDb(contentResolver, id, this::getDocumentWithDbId)
        }
        return doc
    }

    override fun getDocumentWithId(contentResolver: ContentResolver, id: String): DownloadableDocument? {
        return getDocumentWithId(contentResolver,id, true)
    }

    /**
     * Same flow as getDocumentWithDbId, but it matches the dow_id column instead of the row _id.
     */
    private fun getDocumentWithId(contentResolver: ContentResolver, id: String, retryIfNull: Boolean) : DownloadableDocument?{
        var doc : DownloadableDocument? = null
        val c = contentResolver.query(
            DownloadableDocument.DownloadableDocuments.CONTENT_URI,
            null,
            "dow_id = ?",
            arrayOf(id),
            null
        )
        if (c != null) {
            if (c.count > 0) {
                c.moveToFirst()
                doc = documentBuilder.cursor(c).build()
            }
            c.close()
        }
        if (doc == null && retryIfNull) {
            doc = checkAndRetryGetDataFromDb(contentResolver, id, this::getDocumentWithId)
        }
        return doc
    }

    override fun getAllDownLoadedDocuments(contentResolver: ContentResolver): ArrayList<DownloadableDocument> {
        val list : ArrayList<DownloadableDocument> = ArrayList()
        // The status is passed as the string "0" in the selection arguments, so only rows whose
        // dow_status equals 0 are returned.
        val cursor = contentResolver.query(
            DownloadableDocument.DownloadableDocuments.CONTENT_URI,
            null,
            "dow_status =? ",
            arrayOf("0"),
            null)
        // moveToFirst returns false on an empty result, so an empty list comes back without
        // reaching the loop.
        if (cursor != null && cursor.moveToFirst()){
            do {
                val doc = documentBuilder.cursor(cursor).build()
                if(doc != null){
                    list.add(doc)
                }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return list
    }

    override fun getAllDownloadedOrStartedDocuments(contentResolver: ContentResolver): ArrayList<DownloadableDocument> {
        val list : ArrayList<DownloadableDocument> = ArrayList()
        // Under SQL comparison rules, a row with NULL dow_status does not satisfy "!= ?". Such
        // rows are therefore left out along with the rows whose status is 1.
        val cursor = contentResolver.query(
            DownloadableDocument.DownloadableDocuments.CONTENT_URI,
            null,
            "dow_status != ?",
            arrayOf("1"),
            null)
        if (cursor != null && cursor.moveToFirst()){
            do {
                val doc = documentBuilder.cursor(cursor).build()
                if(doc != null){
                    list.add(doc)
                }
            } while (cursor.moveToNext())
        }
        // The safe call closes the cursor only when the query returned one; a null result just
        // yields the empty list.
        cursor?.close()
        return list
    }
}
