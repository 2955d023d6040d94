/*
 * Synchronous typed key-value storage on Paper's default book.
 */
package com.draledex.module_cache

import io.paperdb.Paper

class Cache<T> {
    private val book = Paper.book()

    fun load(key: String): T = book.read(key)

    /**
     * Writes first, then returns the same object so callers can chain it.
     */
    fun save(key: String, anyObject: T): T = anyObject.also {
        book.write(key, anyObject)
    }

    fun destroy() {
        book.destroy()
    }
}
