/*
 * Builds an instance of the given DownloadableDocument class from a cursor row by reflection,
 * filling the shared fields by column name. The _ID value decides whether the row yields a
 * document at all. In a joined row, that id is instead read by position from the column right
 * after the delimiter column.
 */
package com.draledex.lib.data.provider.downloadableDocument.constructors

import android.database.Cursor
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments
import kotlin.reflect.KClass

/**
 * Fills the columns shared by every document; subclasses read their own columns after these.
 */
abstract class BaseDownloadableDocumentConstructor<T : DownloadableDocument>(private val kclass: KClass<T>) :
    DownloadableDocumentConstructor<T> {

    /**
     * A null _ID gives null rather than an empty document.
     */
    override fun constructFrom(cursor: Cursor): T? =
        cursor.getString(cursor.getColumnIndex(DownloadableDocuments._ID))?.let { fill(cursor, it) }

    /** Null when the joined row holds no document. */
    override fun constructFromCursorWithDelimiter(cursor: Cursor): T? =
        cursor.getString(cursor.getColumnIndex(DELIMITER_DOC) + 1)?.let { fill(cursor, it) }

    /**
     * Needs T to have a public no-argument constructor, as newInstance throws otherwise; apart
     * from the id, every field is read by column name, not by position after the delimiter.
     */
    private fun fill(cursor: Cursor, dbId: String): T = kclass.java.newInstance().apply {
        mDbId = dbId
        mId = cursor.text(DownloadableDocuments.DOWNLOAD_ID)
        mRessourceDbId = cursor.text(DownloadableDocuments.DOWNLOAD_RESOURCE_DB_ID)
        mName = cursor.text(DownloadableDocuments.DOWNLOAD_NAME)
        mType = cursor.text(DownloadableDocuments.DOWNLOAD_TYPE)
        mDownloadUrl = cursor.text(DownloadableDocuments.DOWNLOAD_URL)
        mFilePath = cursor.text(DownloadableDocuments.DOWNLOAD_FILE_PATH)
        // Kotlin's toBoolean is true only for "true" in any case, so "TRUE" gives true while "1"
        // or an empty cell give false.
        mDownloaded = cursor.text(DownloadableDocuments.DOWNLOAD_DOWNLOADED).toBoolean()
        // Unlike the text columns, these int columns get no null fallback.
        mDownloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadableDocuments.DOWNLOAD_STATUS))
        mDownloadProgress = cursor.getInt(cursor.getColumnIndex(DownloadableDocuments.DOWNLOAD_PROGRESS))
        mAttemptCpt = cursor.getInt(cursor.getColumnIndex(DownloadableDocuments.DOWNLOAD_ATTEMPT))
        mLastScore = cursor.text(DownloadableDocuments.DOWNLOAD_LAST_SCORE)
        mDateLastTry = cursor.text(DownloadableDocuments.DOWNLOAD_DATE_LAST_TRY)
    }

    /**
     * Turns a null cell into an empty string, so no field filled through it is null.
     */
    private fun Cursor.text(column: String): String = getString(getColumnIndex(column)) ?: ""

    companion object {
        /**
         * The alias of the marker column in joined queries; the quotes are part of the name.
         */
        const val DELIMITER_DOC = "\"DELIMITER_\""
    }
}
