// Stand-in for Realm Java's io.realm.annotations.PrimaryKey: marks the field the in-memory Realm
// stand-in upserts by (insertOrUpdate).
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
