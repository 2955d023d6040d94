/*
 * Builds a DownloadableDocument from whichever of two cursors was set last. The cursor and
 * cursorWithDelimeter setters each store their argument and clear the other one. build asks the
 * factory for the constructor that matches that cursor, then calls the read method for that cursor
 * form.
 */
package com.draledex.lib.data.provider.downloadableDocument

import android.database.Cursor

import com.draledex.lib.data.provider.downloadableDocument.factories.DownloadableDocumentConstructorFactory
import com.draledex.module_features_base.GenericBuilder

class DownloadableDocumentBuilder : DownloadableDocument.Builder, GenericBuilder<DownloadableDocument> {

    companion object {
        private const val TAG = "DownloadableDocumentBuilder"
    }

    /**
     * The factory picks a constructor from the cursor's current row, so the cursor must already be
     * positioned on a row before build is called.
     */
    private val documentFactory = DownloadableDocumentConstructorFactory()
    private var cursor: Cursor? = null
    private var cursorWithDelimiter : Cursor? = null

    override fun cursor(cursor: Cursor): GenericBuilder<DownloadableDocument>{
        // Clearing the delimiter cursor here means a later build reads this plain cursor, even if
        // cursorWithDelimeter was called earlier on the same builder.
        this.cursorWithDelimiter = null
        this.cursor = cursor
        return this
    }

    override fun cursorWithDelimeter(cursorWithDelimiter: Cursor): GenericBuilder<DownloadableDocument>{
        this.cursor = null
        this.cursorWithDelimiter = cursorWithDelimiter
        return this
    }

    override fun build(): DownloadableDocument {
        // Both cursors stay stored after build, and the builder never closes them. A second build
        // with no new setter call reads the same cursor again at its current position.
        if(cursor != null && cursorWithDelimiter != null){
            throw RuntimeException("$TAG - build(): Both cursor are NOT null")
        }
        if(cursor == null && cursorWithDelimiter == null){
            throw RuntimeException("$TAG - build(): Both Cursor are NULL")
        }
        val document = when{
            cursor != null -> {
                documentFactory.get(cursor!!)
                    .constructFrom(cursor!!)
            }
            cursorWithDelimiter != null -> {
                documentFactory.get(cursorWithDelimiter!!)
                    .constructFromCursorWithDelimiter(cursorWithDelimiter!!)
            }
            else -> {
                throw RuntimeException("$TAG - build(): One of the cursor must NOT be NULL")
            }
        }
        return document
    }
}
