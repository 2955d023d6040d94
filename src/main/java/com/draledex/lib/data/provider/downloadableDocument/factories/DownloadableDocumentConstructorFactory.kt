/*
 * Picks the document constructor for a document type, given either as a string or read from the
 * current cursor row's dow_type column. "jwplayer" gets the JwPlayer constructor. Every other
 * value, including an empty or unknown one, falls back to the default constructor. Each call
 * returns a new instance.
 */
package com.draledex.lib.data.provider.downloadableDocument.factories

import android.database.Cursor

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentType
import com.draledex.lib.data.provider.downloadableDocument.constructors.DefaultDownloadableDocumentConstructor
import com.draledex.lib.data.provider.downloadableDocument.constructors.DownloadableDocumentConstructor
import com.draledex.lib.data.provider.downloadableDocument.constructors.JwPlayerDownloadableDocumentConstructor

class DownloadableDocumentConstructorFactory {
    fun get(docType: String): DownloadableDocumentConstructor<*> {
        return getConstructor(docType)
    }

    fun get(cursor: Cursor): DownloadableDocumentConstructor<*> {
        // A null dow_type becomes an empty string, which then selects the default constructor.
        val docType = cursor.getString(cursor.getColumnIndex("dow_type")) ?: ""

        return getConstructor(docType)
    }

    private fun getConstructor(docType: String): DownloadableDocumentConstructor<*> {
        return when(docType) {
            "jwplayer" -> JwPlayerDownloadableDocumentConstructor()

            else -> DefaultDownloadableDocumentConstructor()
        }
    }

    /**
     * Throws a RuntimeException for a type that DownloadableDocumentType does not recognize.
     */
    private fun checkDocTypeExists(docType: String) {
        if (!DownloadableDocumentType.checkTypeExists(docType)) {
            throw RuntimeException("DownloadableDocumentBuilderFactory - get(docType: String): " +
                    "ERROR! Unknown docType -> $docType")
        }
    }

}
