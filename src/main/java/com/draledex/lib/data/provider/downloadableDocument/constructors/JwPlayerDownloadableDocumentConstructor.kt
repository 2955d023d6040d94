/*
 * Builds JwPlayer downloadable documents from a cursor row. Each method first lets the base
 * constructor fill the shared fields, then reads four extra jwp columns onto the result. A null
 * result from the base skips those reads.
 */
package com.draledex.lib.data.provider.downloadableDocument.constructors

import android.database.Cursor

import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType

class JwPlayerDownloadableDocumentConstructor : BaseDownloadableDocumentConstructor<JwPlayerDownloadableDocument>(JwPlayerDownloadableDocument::class) {
    override fun constructFrom(cursor: Cursor): JwPlayerDownloadableDocument? {
        return super.constructFrom(cursor)?.apply {
            mJwPlayerPosterUrl = cursor.getString(cursor.getColumnIndex("dow_jwp_poster_url"))
            mJwPlayerResourceId = cursor.getString(cursor.getColumnIndex("dow_jwp_resource_id"))
            // The stored integer is used as an index into JwPlayerMediaType.values(). For example,
            // a stored 1 maps to the second declared constant, so reordering the enum changes how
            // saved rows decode.
            mJwPlayerMediaType = JwPlayerMediaType.values()[cursor.getInt(cursor.getColumnIndex("dow_jwp_media_type_value"))]
            mJwPlayerVideoHeight = cursor.getInt(cursor.getColumnIndex("dow_jwp_video_height"))
        }
    }

    /**
     * Reads the same four jwp columns as constructFrom, but after the delimiter-aware parse in the
     * base class.
     */
    override fun constructFromCursorWithDelimiter(cursor: Cursor): JwPlayerDownloadableDocument? {
        return super.constructFromCursorWithDelimiter(cursor)?.apply {
            mJwPlayerPosterUrl = cursor.getString(cursor.getColumnIndex("dow_jwp_poster_url"))
            mJwPlayerResourceId = cursor.getString(cursor.getColumnIndex("dow_jwp_resource_id"))
            mJwPlayerMediaType = JwPlayerMediaType.values()[cursor.getInt(cursor.getColumnIndex("dow_jwp_media_type_value"))]
            mJwPlayerVideoHeight = cursor.getInt(cursor.getColumnIndex("dow_jwp_video_height"))
        }
    }
}
