// Stand-in for Realm Java's io.realm.RealmResults: the live result of a RealmQuery in the in-memory
// Realm stand-in. It holds the stored (managed) objects; after each committed transaction that
// touched its class it re-runs its query and, if its rows or any of their fields changed, calls its
// change listeners. It becomes invalid when its Realm is closed.
package io.realm

import java.lang.reflect.Field
import java.util.concurrent.CopyOnWriteArrayList

class RealmResults<E> internal constructor(
    private val realm: Realm,
    private val clazz: Class<*>,
    private val predicate: (Any) -> Boolean,
    private val sortField: Field?,
    private val sortOrder: Sort
) : AbstractList<E>(), OrderedRealmCollection<E> {

    private var rows: List<E> = query()
    private val listeners = CopyOnWriteArrayList<RealmChangeListener<RealmResults<E>>>()

    override val size: Int
        get() {
            checkValid()
            return rows.size
        }

    override fun get(index: Int): E {
        checkValid()
        return rows[index]
    }

    override val isManaged: Boolean get() = true

    override val isValid: Boolean get() = !realm.isClosed

    /** A new live result of the same query, sorted by fieldName (nulls first when ascending). */
    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        checkValid()
        return realm.register(RealmResults(realm, clazz, predicate, Realm.field(clazz, fieldName), sortOrder))
    }

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        checkValid()
        listeners.addIfAbsent(listener)
    }

    fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners.remove(listener)
    }

    /** Re-runs the query after a commit; true when the rows or the fields of a row changed. */
    internal fun refresh(changedObjects: Set<Any>, changedClasses: Set<Class<*>>): Boolean {
        if (clazz !in changedClasses) return false
        val old = rows
        rows = query()
        return old.size != rows.size || old.indices.any { old[it] !== rows[it] } ||
                rows.any { changedObjects.contains(it as Any) }
    }

    internal fun notifyListeners() {
        listeners.forEach { if (isValid) it.onChange(this) }
    }

    internal fun release() {
        listeners.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun query(): List<E> {
        val found = realm.rows(clazz, predicate)
        if (sortField == null) return found as List<E>
        val byField = compareBy<Any> { sortField.get(it) as Comparable<Any>? }
        val comparator: Comparator<Any> = if (sortOrder == Sort.ASCENDING) byField else byField.reversed()
        return found.sortedWith(comparator) as List<E>
    }

    private fun checkValid() {
        check(isValid) { "This Realm instance has already been closed, making it unusable." }
    }
}
