/*
 * Rx form of Cache: every read, write and destroy runs on the io scheduler and reports through
 * Single or Completable.
 */
package com.draledex.module_cache

import com.pacoworks.rxpaper2.RxPaperBook
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class ReactiveCache<T> {

    private val book = RxPaperBook.with(Schedulers.io())

    fun load(key: String): Single<T> = book.read(key)

    /**
     * Emits the stored object itself once the write completes.
     */
    fun save(key: String, anyObject: T): Single<T> = book.write(key,anyObject).toSingleDefault(anyObject)

    fun destroy(): Completable = book.destroy()

}
