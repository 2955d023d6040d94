package com.draledex.module_presentation_base.extensions

import android.util.Log

fun <T : Any> T.loge(message: String) = Log.e(TAG(), "${getMethodName()}() - $message")
fun <T : Any> T.logi(message: String) = Log.i(TAG(), "${getMethodName()}() - $message")
fun <T : Any> T.logv(message: String) = Log.v(TAG(), "${getMethodName()}() - $message")
fun <T : Any> T.logw(message: String) = Log.w(TAG(), "${getMethodName()}() - $message")
fun <T : Any> T.logd(message: String) = Log.d(TAG(), "${getMethodName()}() - $message")

fun <T : Any> T.loge(message: String, tr: Throwable?) =
    Log.e(TAG(), "${getMethodName()}() - $message", tr)
fun <T : Any> T.logi(message: String, tr: Throwable?) =
    Log.i(TAG(), "${getMethodName()}() - $message", tr)
fun <T : Any> T.logv(message: String, tr: Throwable?) =
    Log.v(TAG(), "${getMethodName()}() - $message", tr)
fun <T : Any> T.logw(message: String, tr: Throwable?) =
    Log.w(TAG(), "${getMethodName()}() - $message", tr)
fun <T : Any> T.logd(message: String, tr: Throwable?) =
    Log.d(TAG(), "${getMethodName()}() - $message", tr)

/**
 * Null for classes without a simple name, such as anonymous objects.
 */
fun <T : Any> T.TAG(): String? = this::class.simpleName?.formatTagString()

/** The tag of [obj], for callers outside it. */
@JvmName("tagOf")
fun TAG(obj: Any): String? = obj.TAG()

val <T : Any> T.TAG: String? get() = TAG()

/** Logs an error under the tag of [obj]. */
@JvmName("logeFor")
fun loge(obj: Any, message: String, tr: Throwable? = null) = Log.e(obj.TAG(), message, tr)

/** Returns the name of the caller method. */
private fun <T : Any> T.getMethodName(): String {
    val thread = Thread.currentThread()
    val element = thread.stackTrace[STACK_TRACE_LEVELS_UP]
    return element.methodName
}

/**
 * Truncates the tag string to keep it within the 23-character tag length limit.
 */
private fun String.formatTagString(): String {
    // Android tags are limited to 23 characters; a 30-character class name becomes 10 + 3 + 10 =
    // 23.
    return if (this.length <= 23) {
        // If within the max tag length (23), just return the arg string.
        this
    } else {
        // Else, keep only the first and last 10 characters of the arg string.
        "${this.substring(0, 10)}...${this.substring(length - 10, length)}"
    }
}

/**
 * Index of the original caller's frame, counted from the stack-walking call down through
 * getMethodName and the log overloads; adding a wrapper shifts it.
 */
private const val STACK_TRACE_LEVELS_UP = 4
