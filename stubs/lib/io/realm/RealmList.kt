// Stand-in for Realm Java's io.realm.RealmList: an unmanaged list of the in-memory Realm stand-in
// (the app's models hold no list fields, so no RealmList is ever managed).
package io.realm

class RealmList<E> : AbstractMutableList<E>(), OrderedRealmCollection<E> {

    private val items = ArrayList<E>()

    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]

    override fun add(index: Int, element: E) = items.add(index, element)

    override fun removeAt(index: Int): E = items.removeAt(index)

    override fun set(index: Int, element: E): E = items.set(index, element)

    override val isManaged: Boolean get() = false

    override val isValid: Boolean get() = true

    fun addChangeListener(listener: RealmChangeListener<RealmList<E>>) {
        throw IllegalStateException("Only managed RealmLists can be observed")
    }

    fun removeChangeListener(listener: RealmChangeListener<RealmList<E>>) {
        throw IllegalStateException("Only managed RealmLists can be observed")
    }
}
