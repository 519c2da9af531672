package ru.obmerix.app.common.realm

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import binder.DataBinder
import io.realm.OrderedRealmCollection
import io.realm.RealmModel
import io.realm.RealmRecyclerViewAdapter

/**
 * [RealmDataBinderAdapter] with [dataBinders] to bind viewType / viewHolder with DataBinder.
 *
 * This way enables to hold different type of view holders and to bind the correct one. Every
 * holder must have extra Data Binder.
 *
 * Developer must add manually new [DataBinder] if his class extends [RecyclerView.ViewHolder],
 * otherwise [onCreateViewHolder] doesn't know how to create and return the new [RecyclerView.ViewHolder].
 *
 */
abstract class RealmDataBinderAdapter<M : RealmModel, VH : RecyclerView.ViewHolder>(
    data: OrderedRealmCollection<M>?, autoUpdate: Boolean
) : RealmRecyclerViewAdapter<M, VH>(data, autoUpdate) {

    /**
     * Map with data binders for different types of view holders.
     */
    private val dataBinders = mutableMapOf<Int, DataBinder<VH, in M>>()

    /**
     * Provides the [DataBinder] for a type of view holder provided by the [viewType].
     *
     * @param viewType viewType for which to get the [DataBinder].
     * @return A [DataBinder] to be used to bind the data.
     */
    private fun getDataBinder(viewType: Int): DataBinder<VH, in M> {
        // A missing binder always throws: an empty map means no binders were registered, otherwise
        // this viewType has none.
        return dataBinders[viewType] ?: if (dataBinders.isEmpty()) {
            throw IllegalStateException("dataBinders map is empty. Please add binders!")
        } else {
            throw IllegalArgumentException("incorrect viewType provided")
        }
    }

    /**
     * Replaces any binder already registered for this viewType.
     */
    fun setDataBinder(viewType: Int, binder: DataBinder<VH, in M>) {
        dataBinders[viewType] = binder
    }

    /**
     * Entries in binders override existing ones with the same viewType.
     */
    fun addDataBinders(binders: Map<out Int, DataBinder<VH, in M>>) {
        dataBinders.putAll(binders)
    }

    /**
     * Returns your model by position.
     *
     * @return your model.
     */
    abstract fun getModel(position: Int): M?

    /**
     * Return number according type of your [RecyclerView.ViewHolder].
     *
     * @return number of type.
     */
    abstract override fun getItemViewType(position: Int): Int

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the element on
     * the given position.
     * @param position   The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        // A null model leaves the holder unbound, so it keeps whatever it showed before.
        val model: M = getModel(position) ?: return
        // Uses the holder's own view type, so the binder matches the one that created the holder.
        getDataBinder(viewHolder.itemViewType).bindViewHolder(viewHolder, model, position)
    }

    /**
     * Create and return a new [RecyclerView.ViewHolder].
     *
     * @param parent .
     * @return the new [RecyclerView.ViewHolder].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Binders must be registered before the RecyclerView asks for holders, or this throws.
        return getDataBinder(viewType).newViewHolder(parent)
    }
}
