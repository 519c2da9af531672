/*
 * Shows a TicketCount's number as a row's title and, on tap, hands that item and this binder's
 * sectionPosition to onNestedTicketCountClicked.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.TicketCount

class TicketCountNestedBinder(private val onNestedTicketCountClicked: (TicketCount, Int) -> Unit) :
    BaseNestedBinder() {
    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TicketCountNestedVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_nested_ticket_count,
                parent,
                false
            )
        )

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, model: NestedItem, position: Int) {
        val ticketCount = model as? TicketCount ?: return
        val vh = holder as? TicketCountNestedVH ?: return
        // The count is shown as plain digits, e.g. 3 becomes "3", with no further formatting.
        vh.tvTitle.text = ticketCount.count.toString()
        // The listener captures this row's ticketCount, so a recycled holder gets a fresh listener
        // on each bind.
        vh.itemView.setOnClickListener {
            sectionPosition?.let { onNestedTicketCountClicked(ticketCount, it) }
        }
    }

    override var sectionPosition: Int? = null
}
