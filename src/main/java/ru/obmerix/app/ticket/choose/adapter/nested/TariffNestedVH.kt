package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R

/**
 * Keeps the tariff title and price views, looked up once per inflated view.
 */
class TariffNestedVH(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    val tvPrice: TextView = view.findViewById(R.id.tvPrice)
}
