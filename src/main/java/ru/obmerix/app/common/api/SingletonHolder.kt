/*
 * Lazily creates one instance from the argument of the first call, using double-checked locking,
 * where @Volatile lets threads see an assigned instance without taking the lock.
 */
package ru.obmerix.app.common.api

open class SingletonHolder<in A, out T : Any>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            // Checking again under the lock stops two racing callers from creating two instances,
            // and creator is cleared only after instance is set, which releases the lambda and
            // whatever it captured.
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
