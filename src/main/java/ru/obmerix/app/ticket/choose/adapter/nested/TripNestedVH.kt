/*
 * Holds the title TextView that shows a trip row's formatted, possibly colored text.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R

class TripNestedVH(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
}
