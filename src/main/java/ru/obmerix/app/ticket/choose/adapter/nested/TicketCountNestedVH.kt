/*
 * Holds the title TextView of a ticket-count row, found once when the holder is created.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R

class TicketCountNestedVH(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
}
