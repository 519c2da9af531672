package ru.obmerix.app.schedule.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.obmerix.app.R

/**
 * Looks the three times up once per holder, not on every bind.
 */
class ScheduleDetailVH(view: View) : RecyclerView.ViewHolder(view) {
    val tvDepartureTime: TextView = view.findViewById(R.id.tvDepartureTime)
    val tvTimeInRoute: TextView = view.findViewById(R.id.tvTimeInRoute)
    val tvArrivalTime: TextView = view.findViewById(R.id.tvArrivalTime)
}
