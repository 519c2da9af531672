/*
 * Binds ticket entries to list rows: it inflates the ticket row layout into a TicketViewHolder,
 * then fills the ticket number and owner text for each TicketData. A tap on a row hands that
 * ticket and its bound position back through the editTicket callback given to the constructor.
 */
package ru.obmerix.app.ticket.order.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import binder.DataBinder
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.PassengerType
import ru.obmerix.app.ticket.order.TicketData

class TicketBinder(private val editTicket: (TicketData, Int) -> Unit) : DataBinder<RecyclerView.ViewHolder, TicketData> {

    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TicketViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_ticket_data, parent, false)
        )
    }

    override fun bindViewHolder(
        holder: RecyclerView.ViewHolder,
        model: TicketData,
        itemViewPosition: Int
    ) {
        // Holders of any other type are left unbound.
        if (holder !is TicketViewHolder) return
        val context = holder.itemView.context
        holder.itemView.setOnClickListener {
            // Passes the model and the position captured at bind time to the callback.
            editTicket(model, itemViewPosition)
        }
        // The shown number is one higher than model.number, so a ticket numbered 0 appears as 1.
        holder.containerView.findViewById<TextView>(R.id.tvTicketNumber).text =
            context.getString(R.string.format_ticket_number, model.number + 1)
        // With passenger data present, the owner line shows surname then first name.
        if (model.data != null)
            holder.containerView.findViewById<TextView>(R.id.tvTicketOwner).text =
                context.getString(
                    R.string.format_ticket_owner,
                    model.data!!.surname,
                    model.data!!.firstName
                )
        else
            when (model.type) {
                PassengerType.BABY -> holder.containerView.findViewById<TextView>(R.id.tvTicketOwner).text =
                    context.getString(R.string.ticket_number_baby)
                PassengerType.CHILD -> holder.containerView.findViewById<TextView>(R.id.tvTicketOwner).text =
                    context.getString(R.string.ticket_number_child)
                else -> holder.containerView.findViewById<TextView>(R.id.tvTicketOwner).text =
                    context.getString(R.string.ticket_number_adult)
            }
    }
}
