/*
 * Creates one instance lazily with double-checked locking; only the first call's argument is used,
 * and the creator is released once the instance exists.
 */
package com.draledex.module_features_base

open class SingletonHolderWithArgument<out T : Any, in A>(creator : (A) -> T) {
	private var creator : ((A) -> T)? = creator

	@Volatile private var instance: T? = null

	fun getInstance(arg: A): T {
		val instanceCache = instance
		if (instanceCache != null) {
			return instanceCache
		}

		return synchronized(this) {
			instance?.let { return it }

			val createdInstance = creator!!(arg)
			instance = createdInstance
			creator = null
			createdInstance
		}
	}
}
