// Stand-in for Realm's android-adapters io.realm.RealmRecyclerViewAdapter: a RecyclerView adapter
// over a managed OrderedRealmCollection of the in-memory Realm stand-in. With autoUpdate it listens
// to the collection while attached to a RecyclerView and refreshes the whole list on each change.
package io.realm

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

abstract class RealmRecyclerViewAdapter<T : RealmModel, S : RecyclerView.ViewHolder>(
    private val adapterData: OrderedRealmCollection<T>?,
    private val autoUpdate: Boolean
) : RecyclerView.Adapter<S>() {

    /**
     * Realm's own adapter turns each change set into item insert, remove and change notifications;
     * this listener ignores what changed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val listener = RealmChangeListener<Any> { notifyDataSetChanged() }

    init {
        if (adapterData != null && !adapterData.isManaged) {
            throw IllegalStateException("Only use this adapter with managed RealmCollection")
        }
    }

    private val isDataValid: Boolean get() = adapterData != null && adapterData.isValid

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (autoUpdate && isDataValid) setListener(adapterData!!, true)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (autoUpdate && isDataValid) setListener(adapterData!!, false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun setListener(data: OrderedRealmCollection<T>, add: Boolean) {
        when (data) {
            is RealmResults -> (listener as RealmChangeListener<RealmResults<T>>).let {
                if (add) data.addChangeListener(it) else data.removeChangeListener(it)
            }
            is RealmList -> (listener as RealmChangeListener<RealmList<T>>).let {
                if (add) data.addChangeListener(it) else data.removeChangeListener(it)
            }
            else -> throw IllegalArgumentException("RealmCollection not supported: " + data.javaClass)
        }
    }

    override fun getItemCount(): Int = if (isDataValid) adapterData!!.size else 0

    fun getItem(index: Int): T? = if (isDataValid) adapterData!![index] else null
}
