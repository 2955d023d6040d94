/*
 * Checks that the blocking Cache and the Rx-based ReactiveCache read and write the same Paper
 * store: a value saved through either one is loaded back by the other, and after the store is
 * destroyed through ReactiveCache a new Cache loads null.
 */
package com.draledex.module_cache

import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheTest {

    @Test
    fun savedValuesAreReadBackUntilTheBookIsDestroyed() {
        // Paper has to be initialised with a context before any save or load.
        Paper.init(RuntimeEnvironment.getApplication())
        val cache = Cache<ArrayList<String>>()
        val reactiveCache = ReactiveCache<ArrayList<String>>()

        assertEquals(arrayListOf("a"), cache.save("projects", arrayListOf("a")))
        assertEquals(arrayListOf("b"), reactiveCache.save("assiduity", arrayListOf("b")).blockingGet())
        assertEquals(arrayListOf("a"), reactiveCache.load("projects").blockingGet())
        assertEquals(arrayListOf("b"), cache.load("assiduity"))

        reactiveCache.destroy().blockingAwait()
        assertNull(Cache<ArrayList<String>?>().load("projects"))
    }
}
