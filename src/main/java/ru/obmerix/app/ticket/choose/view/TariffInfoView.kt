/*
 * Read-only row that shows a ticket's tariff title and its chosen count. bind fills both texts
 * from one Ticket.
 */
package ru.obmerix.app.ticket.choose.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.Ticket

class TariffInfoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_tariff_info, this)
    }

    fun bind(ticket: Ticket) {
        findViewById<TextView>(R.id.titleView).text = ticket.ticketMenu.title
        findViewById<TextView>(R.id.countView).text = ticket.count.toString()
    }
}
