package com.draledex.lib.data.provider.downloadableDocument.constructors;

import android.database.Cursor;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;

/**
 * Builds a document from the row a cursor stands on; the delimiter form reads a joined row whose
 * document columns follow the "DELIMITER_" column.
 */
public interface DownloadableDocumentConstructor<T extends DownloadableDocument> {
    T constructFrom(Cursor cursor);

    T constructFromCursorWithDelimiter(Cursor cursor);
}
