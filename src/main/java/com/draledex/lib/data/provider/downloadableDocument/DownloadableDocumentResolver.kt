/*
 * Lookups of stored documents through a ContentResolver: one document by database id or by id,
 * null when none is found, or lists of the downloaded, or downloaded-or-started, documents.
 */
package com.draledex.lib.data.provider.downloadableDocument

import android.content.ContentResolver

interface DownloadableDocumentResolver {
    fun getDocumentWithDbId(contentResolver: ContentResolver, id: String): DownloadableDocument?

    fun getDocumentWithId(contentResolver: ContentResolver, id: String): DownloadableDocument?

    fun getAllDownLoadedDocuments(contentResolver: ContentResolver): ArrayList<DownloadableDocument>

    fun getAllDownloadedOrStartedDocuments(contentResolver: ContentResolver): ArrayList<DownloadableDocument>
}
