// Stand-in for Realm Java's io.realm.Sort: sort order of RealmResults in the in-memory Realm stand-in.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
