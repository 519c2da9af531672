/*
 * Row holder exposing its root view for ticket field lookups.
 */
package ru.obmerix.app.ticket.order.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TicketViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView)
