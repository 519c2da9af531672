/*
 * Shows each Route as an inflated item_route row with its name; tapping the text passes the
 * route's possibly null id to the callback.
 */
package ru.obmerix.app.schedule

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.obmerix.app.R
import ru.obmerix.app.schedule.model.Route

class ScheduleAdapter(private val routes: ArrayList<Route>, private val onClick: (Int?) -> Unit) :
    RecyclerView.Adapter<ScheduleVH>() {

    override fun onBindViewHolder(holder: ScheduleVH, position: Int) {
        val route: Route = routes[position]
        holder.tvRoute.text = route.name
        // Set on every bind, so a recycled holder reports its current route's id rather than an
        // old one.
        holder.tvRoute.setOnClickListener { onClick(route.id) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleVH {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_route, parent, false)
        return ScheduleVH(view)
    }

    override fun getItemCount(): Int = routes.size
}
