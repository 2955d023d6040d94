/*
 * Sends the uploader's messages to Logcat under one tag. Plain messages go at debug level, and
 * errors go at error level with their throwable, which may be null.
 */
package com.draledex.module_communication.uploaderManager.presentation

import android.util.Log
import module_communication.uploaderManager.domain.logger.Logger

class LoggerImpl : Logger {
    override fun log(message: String) {
        Log.d(TAG, message)
    }

    override fun error(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }

    companion object {
        private const val TAG = "UploaderManager"
    }
}
