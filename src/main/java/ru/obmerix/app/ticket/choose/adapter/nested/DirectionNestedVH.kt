/*
 * Holds the single title TextView of a direction row, looked up once per inflated view.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R

class DirectionNestedVH(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
}
