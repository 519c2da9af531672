/*
 * Fills a trip row from a formatted string of departure time, arrival time and seat count, turning
 * the part from the first bracket onward orange when ten or fewer seats remain. Taps pass the
 * TicketTrip and this binder's sectionPosition to the callback, and do nothing while
 * sectionPosition is null.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.TicketTrip

class TripNestedBinder(private val onNestedTripClicked: (TicketTrip, Int) -> Unit) :
    BaseNestedBinder() {

    // Paints the text from the first "(" to the end in orange
    private fun colorizeString(context: Context, str: String): SpannableString {
        // Resolves the orange from resources on every call; the span covers the bracket through
        // the end of the string and does not grow over text inserted at either edge.
        val color = ContextCompat.getColor(context, R.color.colorOrange)
        val spannable = SpannableString(str)
        spannable.setSpan(
            ForegroundColorSpan(color),
            str.indexOf("("),
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TripNestedVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_nested_trip,
                parent,
                false
            )
        )

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, model: NestedItem, position: Int) {
        val ticketTrip = model as? TicketTrip ?: return
        val vh = holder as? TripNestedVH ?: return
        val ctx = vh.itemView.context
        val text = ctx.getString(
            R.string.format_trip,
            ticketTrip.departTime,
            ticketTrip.arriveTime,
            ticketTrip.seatCount
        )
        var spannedText: CharSequence = text

        // Few seats left: highlight the text
        if ((ticketTrip.seatCount ?: 0) <= 10) {
            spannedText = colorizeString(ctx, text)
        }

        vh.tvTitle.text = spannedText
        vh.itemView.setOnClickListener {
            sectionPosition?.let { onNestedTripClicked(ticketTrip, it) }
        }
    }

    /**
     * Null until assigned; while null, taps are ignored.
     */
    override var sectionPosition: Int? = null
}
