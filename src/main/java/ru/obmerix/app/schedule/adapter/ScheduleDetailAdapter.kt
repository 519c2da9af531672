/*
 * Shows a list of trips as rows with the first stop's departure time, the last stop's arrival time
 * and the minutes between them. onBindViewHolder reads the two time strings from the stop list and
 * hands them to getTimeInRoute. getTimeInRoute turns each into milliseconds with parseTime and
 * formats the difference through a string resource. If either time is missing or does not parse,
 * the middle field is set to null.
 */
package ru.obmerix.app.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import ru.obmerix.app.R
import ru.obmerix.app.schedule.model.Trip

class ScheduleDetailAdapter(private val trips: ArrayList<Trip>):RecyclerView.Adapter<ScheduleDetailVH>(){

    private fun getTimeInRoute(context: Context, departureTimeString:String?, arrivalTimeString:String?): String? {
        val departureTimeInMill = parseTime(departureTimeString)
        val arrivalTimeInMill = parseTime(arrivalTimeString)

        if (departureTimeInMill == null || arrivalTimeInMill == null)
            return null

        // SimpleDateFormat gives both parsed times the same base date, so the difference is just
        // the gap between clock times; 08:15 to 10:05 gives 110.
        var timeInRouteMinutes = TimeUnit.MILLISECONDS.toMinutes(arrivalTimeInMill - departureTimeInMill)

        // Arrival on the next day: wrap around a full day (24 * 60 minutes)
        if (timeInRouteMinutes < 0) {
            // For example, 23:30 to 00:45 gives -1365, and adding 1440 makes it 75.
            timeInRouteMinutes += 1440

        }

        return context.getString(R.string.format_time_in_route, timeInRouteMinutes)
    }

    private fun parseTime(timeString:String?): Long? {
        if (timeString == null)
            return null
        // A new formatter is built on each call. Text that does not match the pattern throws
        // ParseException, which the catch below handles, so the method returns null.
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        var timeInMill: Long? = null
        try {
            // The Calendar is set straight from the parsed Date, so timeInMillis is the Date's own
            // millisecond value.
            val date = Calendar.getInstance()
            date.time = sdf.parse(timeString)
            timeInMill = date.timeInMillis
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timeInMill
    }

    override fun getItemCount() = trips.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleDetailVH {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_schedule, parent, false)
        return ScheduleDetailVH(inflatedView)
    }

    override fun onBindViewHolder(holder: ScheduleDetailVH, position: Int) {
        val trip =  trips[position]
        // A null or empty stop list gives null for both times. The row then shows empty text, and
        // the time in route is null as well.
        val departureTime = trip.stops?.firstOrNull()?.departTime
        val arrivalTime = trip.stops?.lastOrNull()?.arriveTime
        holder.tvDepartureTime.text = departureTime
        holder.tvTimeInRoute.text = getTimeInRoute(holder.itemView.context, departureTime, arrivalTime)
        holder.tvArrivalTime.text = arrivalTime
    }
}
