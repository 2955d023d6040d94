/*
 * Creates an empty downloadable document for a type string. "jwplayer" gives a
 * JwPlayerDownloadableDocument and any other value gives a plain DownloadableDocument, freshly
 * allocated on each call.
 */
package com.draledex.lib.data.provider.downloadableDocument.factories

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentType
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument

class DownloadableDocumentFactory {
    fun get(docType: String): DownloadableDocument {
        return when(docType) {
            "jwplayer" -> JwPlayerDownloadableDocument()

            else -> DownloadableDocument()
        }
    }

    /**
     * Rejects type strings unknown to DownloadableDocumentType with a RuntimeException.
     */
    private fun checkDocTypeExists(docType: String) {
        if (!DownloadableDocumentType.checkTypeExists(docType)) {
            throw RuntimeException("DownloadableDocumentFactory - get(): " +
                    "ERROR! Unknown docType -> $docType")
        }
    }

}
