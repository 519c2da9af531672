// Stand-in for Realm Java's io.realm.annotations.RealmClass: marks a RealmModel class stored by the
// in-memory Realm stand-in.
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass
