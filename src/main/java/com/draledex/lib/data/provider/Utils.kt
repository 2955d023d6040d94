package com.draledex.lib.data.provider

import android.content.ContentResolver

private const val RETRY_DELAY_MS = 50L

/**
 * Reads again, up to [maxTries] times with a short pause, a row that another thread may still be
 * writing; returns null when it never appears. Runs on the caller's thread.
 */
fun <T> checkAndRetryGetDataFromDb(
    contentResolver: ContentResolver,
    id: String,
    getter: (ContentResolver, String, Boolean) -> T?,
    maxTries: Int = 20
): T? {
    repeat(maxTries) {
        getter(contentResolver, id, false)?.let { return it }
        Thread.sleep(RETRY_DELAY_MS)
    }
    return null
}
