/*
 * Shows a TicketMenu title in an inflated direction row and reports a tap with this binder's
 * sectionPosition, so the callback can fire only after sectionPosition has been set.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.TicketMenu

class DirectionNestedBinder(private val onSectionPositionNestedItemClicked: (TicketMenu, Int) -> Unit) :
    BaseNestedBinder() {
    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        DirectionNestedVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_nested_direction,
                parent,
                false
            )
        )

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, model: NestedItem, position: Int) {
        // A model or holder of another type leaves the row as it was, without throwing.
        val ticketMenu = model as? TicketMenu ?: return
        val vh = holder as? DirectionNestedVH ?: return
        vh.tvTitle.text = ticketMenu.title
        vh.itemView.setOnClickListener {
            sectionPosition?.let { onSectionPositionNestedItemClicked(ticketMenu, it) }
        }
    }

    /**
     * Stays null until a caller assigns it; while it is null, taps on rows do nothing.
     */
    override var sectionPosition: Int? = null
}
