/*
 * Builds plain DownloadableDocument instances from cursor rows, using only the shared columns.
 */
package com.draledex.lib.data.provider.downloadableDocument.constructors

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument

class DefaultDownloadableDocumentConstructor :
    BaseDownloadableDocumentConstructor<DownloadableDocument>(DownloadableDocument::class)
