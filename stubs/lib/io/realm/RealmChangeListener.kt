// Stand-in for Realm Java's io.realm.RealmChangeListener: called by the in-memory Realm stand-in
// after a committed transaction changed the observed collection.
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
