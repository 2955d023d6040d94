/*
 * Extends DownloadableDocument with four player-specific fields and writes them into the parent's
 * ContentValues for insert, update and deletion. The column names come from
 * JwPlayerDownloadableDocuments. The companion derives a download file name from the document
 * name, the video height or lowercase media type, and the extension taken from the download URL.
 */
package com.draledex.lib.data.provider.downloadableDocument

import android.content.ContentValues

import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType

import java.util.Locale

class JwPlayerDownloadableDocument : DownloadableDocument(){
    init {
        // The type is set at construction, so every instance carries "jwplayer" in mType before
        // any field is assigned.
        mType = "jwplayer"
    }

    var mJwPlayerVideoHeight: Int = 0
    var mJwPlayerResourceId: String = ""
    @JvmField
    var mJwPlayerPosterUrl: String = ""
    var mJwPlayerMediaType: JwPlayerMediaType = JwPlayerMediaType.VIDEO

    override fun getContentValues(): ContentValues {
        // The parent's values come first, and the four player columns are added on top of them.
        val cv = super.getContentValues()
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_POSTER_URL, mJwPlayerPosterUrl)
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_RESOURCE_ID, mJwPlayerResourceId)
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_MEDIATYPE_VALUE, mJwPlayerMediaType.value)
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_VIDEO_HEIGHT, mJwPlayerVideoHeight)
        return cv
    }

    override fun getContentValuesForUpdate(): ContentValues {
        val cv = super.getContentValuesForUpdate()
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_POSTER_URL, mJwPlayerPosterUrl)
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_RESOURCE_ID, mJwPlayerResourceId)
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_MEDIATYPE_VALUE, mJwPlayerMediaType.value)
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_VIDEO_HEIGHT, mJwPlayerVideoHeight)
        return cv
    }

    override fun getContentValuesForDeletion(): ContentValues {
        val cv = super.getContentValuesForDeletion()
        // On deletion, all four player columns are overwritten with empty strings instead of being
        // removed from the row.
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_POSTER_URL, "")
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_MEDIATYPE_VALUE, "")
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_VIDEO_HEIGHT, "")
        cv.put(JwPlayerDownloadableDocuments.DOWNLOAD_JWPLAYER_RESOURCE_ID, "")
        return cv
    }

    object JwPlayerDownloadableDocuments: DownloadableDocument.DownloadableDocuments() {
        const val DOWNLOAD_JWPLAYER_POSTER_URL = "dow_jwp_poster_url"
        const val DOWNLOAD_JWPLAYER_RESOURCE_ID = "dow_jwp_resource_id"
        const val DOWNLOAD_JWPLAYER_MEDIATYPE_VALUE = "dow_jwp_media_type_value"
        const val DOWNLOAD_JWPLAYER_VIDEO_HEIGHT = "dow_jwp_video_height"
    }

    companion object {
        /**
         * Example: name "clip", media type VIDEO, height 720 and URL ".../v/abc.mp4?t=x" give
         * "clip_720.mp4".
         */
        fun buildFileNameFromDocument(doc: JwPlayerDownloadableDocument): String {
            val url = doc.mDownloadUrl
            val extension = extractJwPlayerFileExtensionFromUrl(url)
            val mediaType =
                if (doc.mJwPlayerMediaType == JwPlayerMediaType.VIDEO) doc.mJwPlayerVideoHeight.toString()
                else doc.mJwPlayerMediaType.name.lowercase(Locale.getDefault())

            return "${doc.mName}_${mediaType}.${extension}"
        }

        private fun extractJwPlayerFileExtensionFromUrl(jwPlayerUrl: String): String {
            // split always returns at least one element, so taking index 0 is valid even when the
            // URL has no '?'. An empty URL gives an empty extension.
            val queryStringRemoved = jwPlayerUrl.split('?')[0]
            val fileName = queryStringRemoved.split('/').last()
            // Without a dot the extension is empty, and the file name then ends in a bare dot, as
            // in "clip_720.".
            return if (fileName.contains('.')) {
                // Only the text after the last dot is kept, so "a.tar.gz" gives "gz".
                fileName.split('.').last()
            } else ""
        }
    }
}
