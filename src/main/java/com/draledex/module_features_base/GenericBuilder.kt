/*
 * A builder whose single build call produces a T.
 */
package com.draledex.module_features_base

interface GenericBuilder<T> {
    fun build(): T
}
