/*
 * Backs a ViewPager with a managed Realm collection and calls notifyDataSetChanged each time that
 * collection reports a change. One lazily created listener is attached to the current collection
 * in init and in updateData, and it is detached from the old collection before a swap and in
 * release. Count and items are read only while the collection is non-null and valid; otherwise the
 * pager shows no pages.
 */
package ru.obmerix.app.common.realm

import android.util.Log
import androidx.viewpager.widget.PagerAdapter
import io.realm.OrderedRealmCollection
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Adapter that can be used to display a [OrderedRealmCollection] for PagerAdapter.
 */
abstract class RealmPagerAdapter<T : RealmModel>(
    var data: OrderedRealmCollection<T>?
) : PagerAdapter() {
    private val _tag = RealmPagerAdapter::class.java.simpleName

    /**
     * Built once and reused, so the same instance given to addChangeListener can later be given to
     * removeChangeListener.
     */
    private val listener: RealmChangeListener<OrderedRealmCollection<T>> by lazy {
        RealmChangeListener<OrderedRealmCollection<T>> { t ->
            Log.d(_tag, "onRealmChanged: ${t.size}")
            notifyDataSetChanged()
        }
    }

    init {
        // Unmanaged collections are rejected because only managed ones report changes; a null
        // collection is allowed and just gives an empty pager.
        if (data != null && !data!!.isManaged) {
            throw IllegalStateException("Only use this adapter with managed list, for un-managed lists you can just use the BaseAdapter")
        }
        if (isDataValid) {
            addListener(data!!)
        }
    }

    // The listener is typed for the common collection interface, so it is cast for the concrete collection type.
    @Suppress("UNCHECKED_CAST")
    private fun addListener(data: OrderedRealmCollection<T>) {
        if (data is RealmResults) {
            data.addChangeListener(listener as RealmChangeListener<RealmResults<T>>)
        } else if (data is RealmList) {
            data.addChangeListener(listener as RealmChangeListener<RealmList<T>>)
        } else {
            // Only RealmResults and RealmList are handled; any other OrderedRealmCollection is
            // rejected.
            throw IllegalArgumentException("RealmCollection not supported: " + data.javaClass)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun removeListener(data: OrderedRealmCollection<T>) {
        if (data is RealmResults) {
            data.removeChangeListener(listener as RealmChangeListener<RealmResults<T>>)
        } else if (data is RealmList) {
            data.removeChangeListener(listener as RealmChangeListener<RealmList<T>>)
        } else {
            throw IllegalArgumentException("RealmCollection not supported: " + data.javaClass)
        }
    }

    fun updateData(data: OrderedRealmCollection<T>?) {
        // The listener leaves the old collection first so it no longer triggers refreshes; an
        // invalid old collection is skipped.
        if (isDataValid) {
            removeListener(this.data!!)
        }
        // A null or invalid new collection is still stored, which keeps getCount at 0 until valid
        // data is set.
        if (data != null && data.isValid) {
            addListener(data)
        }
        this.data = data
        notifyDataSetChanged()
    }

    private val isDataValid: Boolean
        get() = data != null && data!!.isValid

    /**
     * @return the amount of items managed by this adapter
     */
    override fun getCount(): Int {
        return if (isDataValid) {
            data!!.size
        } else 0
    }

    /**
     * Return the Object associated with a specified position.
     */
    fun getItem(position: Int): T? {
        return if (isDataValid) {
            data!!.get(position)
        } else null
    }

    /**
     * Ids equal positions, so in [a, b, c] item b has id 1 and becomes 0 once a is removed.
     */
    fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun release() {
        data?.let {
            removeListener(it)
        }
    }
}
