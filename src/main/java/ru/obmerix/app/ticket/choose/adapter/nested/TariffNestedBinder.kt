/*
 * Binds a TicketMenu into a tariff row showing its title and price, and on tap passes the item and
 * this binder's sectionPosition to the callback.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.TicketMenu

class TariffNestedBinder(private val onSectionPositionNestedItemClicked: (TicketMenu, Int) -> Unit) :
    BaseNestedBinder() {
    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TariffNestedVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_nested_tarif,
                parent,
                false
            )
        )

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, model: NestedItem, position: Int) {
        // A model or holder of another type leaves the row unbound.
        val ticketMenu = model as? TicketMenu ?: return
        val vh = holder as? TariffNestedVH ?: return
        vh.tvTitle.text = ticketMenu.title
        // A null price sets null text, which leaves the price view empty.
        vh.tvPrice.text = ticketMenu.price?.toString()
        vh.itemView.setOnClickListener {
            sectionPosition?.let { onSectionPositionNestedItemClicked(ticketMenu, it) }
        }
    }

    /**
     * Null until assigned elsewhere; taps are ignored while it is null.
     */
    override var sectionPosition: Int? = null
}
