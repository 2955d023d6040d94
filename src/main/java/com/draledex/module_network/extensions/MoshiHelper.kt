/*
 * Shorthand extensions for Moshi: the reified versions take the class from the call site, while
 * the ParameterizedType versions keep generic arguments, such as element types, that a plain class
 * loses. Every read uses !!, so a JSON null throws.
 */
package com.draledex.module_network.extensions

import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import okio.BufferedSource

inline fun <reified T : Any> Moshi.fromJson(str: String): T =
		adapter(T::class.java).fromJson(str)!!

inline fun <reified T : Any> Moshi.fromJson(source: BufferedSource): T =
		adapter(T::class.java).fromJson(source)!!

fun <T : Any> Moshi.fromJson(type: ParameterizedType, str: String): T =
		adapter<T>(type).fromJson(str)!!

fun <T : Any> Moshi.fromJson(type: ParameterizedType, source: BufferedSource): T =
		adapter<T>(type).fromJson(source)!!

inline fun <reified T : Any> Moshi.toJson(value: T): String =
		adapter(T::class.java).toJson(value)

fun <T : Any> Moshi.toJson(type: ParameterizedType, value: T): String =
		adapter<T>(type).toJson(value)
