// Stand-in for Realm Java's io.realm.RealmModel: marker interface of the classes the in-memory
// Realm stand-in stores.
package io.realm

interface RealmModel
