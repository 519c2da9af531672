/*
 * Keeps its own list of nested items and lets the DataBindAdapter base pick a binder per row by
 * view type, so each type in the list needs a binder registered through setDataBinder.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import binder.DataBindAdapter
import binder.DataBinder
import ru.obmerix.app.ticket.choose.model.NestedItem

class NestedAdapter<N : NestedItem> : DataBindAdapter<RecyclerView.ViewHolder, N>() {

    private val nestedItems = mutableListOf<N>()

    /**
     * The view type is the hash of nestedType, matching the key setDataBinder stores for a type
     * string; a null nestedType throws.
     */
    override fun getItemViewType(position: Int): Int = nestedItems[position].nestedType?.hashCode()
        ?: throw IllegalStateException("NestedItem type must not be null in: ${nestedItems[position]}!")

    fun setDataBinder(type: String, dataBinder: DataBinder<RecyclerView.ViewHolder, in N>) {
        super.setDataBinder(type.hashCode(), dataBinder)
    }

    override fun getItemCount(): Int = nestedItems.size

    @SuppressLint("NotifyDataSetChanged")
    fun setModels(models: ArrayList<out N>) {
        nestedItems.clear()
        nestedItems += models
        notifyDataSetChanged()
    }

    override fun getModel(position: Int): N = nestedItems[position]
}
