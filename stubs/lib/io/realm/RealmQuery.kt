// Stand-in for Realm Java's io.realm.RealmQuery: conditions on the fields (by name, read by
// reflection) of one RealmModel class in the in-memory Realm stand-in; its results are live.
package io.realm

class RealmQuery<E : RealmModel> internal constructor(private val realm: Realm, private val clazz: Class<E>) {

    private val conditions = mutableListOf<(Any) -> Boolean>()

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> {
        val field = Realm.field(clazz, fieldName)
        // Field type is unchecked: a non-numeric field throws ClassCastException only once findAll
        // meets a row, whereas Realm Java rejects it here.
        conditions += { row -> (field.get(row) as Number?)?.toLong() == value?.toLong() }
        return this
    }

    fun greaterThanOrEqualTo(fieldName: String, value: Long): RealmQuery<E> {
        val field = Realm.field(clazz, fieldName)
        conditions += { row -> (field.get(row) as Number?)?.let { it.toLong() >= value } ?: false }
        return this
    }

    fun lessThan(fieldName: String, value: Long): RealmQuery<E> {
        val field = Realm.field(clazz, fieldName)
        conditions += { row -> (field.get(row) as Number?)?.let { it.toLong() < value } ?: false }
        return this
    }

    fun findAll(): RealmResults<E> = results(null, Sort.ASCENDING)

    fun findAllSorted(fieldName: String): RealmResults<E> = results(fieldName, Sort.ASCENDING)

    private fun results(sortField: String?, sortOrder: Sort): RealmResults<E> {
        val predicate = conditions.toList().let { all -> { row: Any -> all.all { it(row) } } }
        return realm.register(RealmResults(realm, clazz, predicate, sortField?.let { Realm.field(clazz, it) }, sortOrder))
    }
}
