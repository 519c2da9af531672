/*
 * Holds the route TextView of one schedule row, found once so the adapter can reuse it.
 */
package ru.obmerix.app.schedule

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.obmerix.app.R

class ScheduleVH(view: View) : RecyclerView.ViewHolder(view) {
    val tvRoute: TextView = view.findViewById(R.id.tvRoute)
}
