// Stand-in for Realm Java's io.realm.OrderedRealmCollection: the ordered collections (RealmResults,
// RealmList) of the in-memory Realm stand-in.
package io.realm

interface OrderedRealmCollection<E> : List<E> {

    /** True when the collection is backed by a Realm (query results), false for a plain RealmList. */
    val isManaged: Boolean

    /** False once the Realm the collection came from is closed. */
    val isValid: Boolean
}
