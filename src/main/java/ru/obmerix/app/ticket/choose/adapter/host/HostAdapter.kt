/*
 * Base RecyclerView adapter that keeps an ordered list of sections and lets DataBindAdapter choose
 * a binder for each row by the hash code of the section's type string. setDataBinder and
 * getItemViewType hash the same kind of string, so a section finds its binder only if a binder was
 * registered under that exact type.
 */
package ru.obmerix.app.ticket.choose.adapter.host

import androidx.recyclerview.widget.RecyclerView

import binder.DataBinder
import binder.DataBindAdapter

import ru.obmerix.app.ticket.choose.model.SectionItem

abstract class HostAdapter<T : SectionItem>(val sections: ArrayList<T> = ArrayList()) : DataBindAdapter<RecyclerView.ViewHolder, T>() {

    fun appendSection(section: T?) {
        section?.let {
            sections.add(it)
            // Each non-null append refreshes the whole list; a null section is ignored.
            notifyDataSetChanged()
        }
    }

    fun clear() {
        val size = sections.size
        sections.clear()
        // The size is read before clearing so the removal covers every former row; for example, 3
        // sections produce a removal of positions 0 through 2.
        notifyItemRangeRemoved(0, size)
    }

    override fun getItemViewType(position: Int): Int {
        val sectionType = getModel(position).sectionType
        checkNotNull(sectionType) { "TicketSection type must not be null in: " + getModel(position) + "!" }
        return sectionType.hashCode()
    }

    fun setDataBinder(type: String, dataBinder: DataBinder<RecyclerView.ViewHolder, in T>) {
        super.setDataBinder(type.hashCode(), dataBinder)
    }

    override fun getModel(position: Int): T = sections[position]

    override fun getItemCount(): Int = sections.size
}
