/*
 * Builds the scrolling menu used to choose a trip and tickets: a RecyclerView ListAdapter maps
 * each MenuItem's type to a view holder, and each holder inflates its own layout and reads the
 * item's data field as a type-specific payload (Date, Trip, List<Ticket> or TicketMenu). User
 * actions leave the adapter only through the five constructor callbacks, and the adapter never
 * edits its own list. The date and tariff-details holders do flip the item's opened flag in place,
 * so a later rebind shows the same expanded state. The tariff-details holder keeps per-bind state
 * for its passenger-count views and, whenever one count changes, recomputes the caps and reports
 * the chosen tickets.
 */
package ru.obmerix.app.ticket.choose.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.CalendarView
import com.bradano.imageviews.CheckablePreference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ru.obmerix.app.R
import ru.obmerix.app.schedule.model.Trip
import ru.obmerix.app.ticket.choose.model.DateRange
import ru.obmerix.app.ticket.choose.model.disabledAlpha
import ru.obmerix.app.ticket.choose.model.MenuItem
import ru.obmerix.app.ticket.choose.model.MenuItemType
import ru.obmerix.app.ticket.choose.model.PassengerType
import ru.obmerix.app.ticket.choose.model.Ticket
import ru.obmerix.app.ticket.choose.model.TicketMenu
import ru.obmerix.app.ticket.choose.view.SingleTariffView
import ru.obmerix.app.ticket.choose.view.TariffInfoView
import ru.obmerix.app.utils.todayBegin

/**
 * The callbacks are used as follows: itemClickListener serves row taps and the apply button,
 * tariffClickListener fires when a tariff-details row is opened, tariffChangeListener receives
 * only the passenger types with a non-zero count, dateClickListener receives an in-range day, and
 * emptyTripClickListener fires when a tariff with no free seats is tapped.
 */
class MenuAdapter(
    private val itemClickListener: (menuItem: MenuItem, position: Int) -> Unit,
    private val tariffClickListener: (menuItem: MenuItem, position: Int) -> Unit,
    private val tariffChangeListener: (tariffList: ArrayList<Ticket>) -> Unit,
    private val dateClickListener: (update: Date) -> Unit,
    private val emptyTripClickListener: () -> Unit
) :
    ListAdapter<MenuItem, MenuAdapter.BaseViewHolder>(
        DiffCallback()
    ) {
    /**
     * Each holder reads what it needs from the item in bind; the base holder's bind is empty, so a
     * holder that does not override it shows its layout unfilled.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)

        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is the MenuItemType ordinal returned by getItemViewType. DIRECTION, TRIP and
        // EMPTY share the second-level layout but get different holders, and any type not listed
        // here falls through to the top-level layout and holder.
        return when (viewType) {
            MenuItemType.DATE.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_date, parent, false)
                DateViewHolder(view)
            }
            MenuItemType.PRICE.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_price, parent, false)
                PriceViewHolder(view)
            }
            MenuItemType.DIRECTION.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_second_level, parent, false)
                SecondLevelViewHolder(view)
            }
            MenuItemType.TRIP.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_second_level, parent, false)
                TripViewHolder(view)
            }
            MenuItemType.EMPTY.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_second_level, parent, false)
                EmptyViewHolder(view)
            }
            MenuItemType.TARIFF.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_tariff, parent, false)
                TariffViewHolder(view)
            }
            MenuItemType.TARIFF_DETAILS.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_tariff_details, parent, false)
                TariffDetailsViewHolder(view)
            }
            MenuItemType.APPLY.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_apply, parent, false)
                ApplyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_menu_top_level, parent, false)
                TopLevelViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Both this method and onCreateViewHolder use the enum ordinal, so they stay consistent
        // with each other whatever order the enum constants are declared in.
        return item.type.ordinal
    }

    /**
     * A common open base lets onCreateViewHolder return one type for all layouts while each
     * subclass overrides bind.
     */
    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(data: MenuItem, position: Int) {}
    }

    inner class DateViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: CheckablePreference = itemView.findViewById(R.id.titleView)
        private val calendarView: CalendarView = itemView.findViewById(R.id.calendarView)

        /**
         * The opened flag lives on the MenuItem, not the holder, so a recycled or rebound holder
         * restores the calendar's expanded or collapsed state from the data.
         */
        private fun setState(item: MenuItem) {
            val opened = item.opened

            calendarView.isGone = !opened
            titleView.setChecked(opened)
        }

        private fun formatDate(date: Date, format: String = "dd MMMM yyyy"): String {
            return try {
                val formatter = SimpleDateFormat(format, Locale.getDefault())
                formatter.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * The title click toggles the item's opened flag directly and updates only this holder;
         * the adapter is not notified. Data must be a Date or null, and secondaryData must be a
         * DateRange, or the casts throw.
         */
        override fun bind(menuItem: MenuItem, position: Int) {
            titleView.setOnClickListener {
                menuItem.opened = !menuItem.opened
                setState(menuItem)
            }

            val dateRange = menuItem.secondaryData as DateRange

            // Two separate todayBegin() calls are needed because Calendar.add mutates the
            // instance; sharing one Calendar would move both bounds.
            val minTrip = todayBegin()
            minTrip.add(Calendar.DAY_OF_YEAR, dateRange.minDays)

            val maxTrip = todayBegin()
            // The window spans maxDays days starting minDays from today. For example, minDays = 1
            // and maxDays = 30 gives tomorrow through today + 30, both inclusive.
            maxTrip.add(Calendar.DAY_OF_YEAR, dateRange.minDays + dateRange.maxDays - 1)

            calendarView.setMinimumDate(minTrip)
            calendarView.setMaximumDate(maxTrip)
            calendarView.setOnDayClickListener { eventDay ->
                val date = eventDay.calendar.time

                // This inclusive range check means dateClickListener only ever receives days
                // between minTrip and maxTrip, whatever day the calendar reports.
                if (!date.before(minTrip.time) && !date.after(maxTrip.time)) {
                    dateClickListener(date)
                }

            }

            // With no chosen date the title falls back to the placeholder string and the calendar
            // keeps its current date.
            if (menuItem.data != null) {
                val date = menuItem.data as Date
                calendarView.setDate(date)

                titleView.text = formatDate(date)
            } else {
                titleView.text = itemView.context.getString(R.string.pref_trip_date)
            }

            setState(menuItem)
        }
    }

    inner class PriceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val containerView: ViewGroup = itemView.findViewById(R.id.containerGroup)
        private val titleView: TextView = itemView.findViewById(R.id.titleView)

        override fun bind(data: MenuItem, position: Int) {
            titleView.text = data.label

            // Disabled items are dimmed to 0.85 alpha rather than hidden. The same rule is used in
            // the second-level, top-level, tariff and tariff-details holders.
            containerView.alpha = if (data.enabled) 1f else disabledAlpha
        }
    }

    inner class ApplyViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val applyButton: Button = itemView.findViewById(R.id.applyButton)

        /**
         * The button mirrors the item's enabled flag; when it is disabled, no click reaches
         * itemClickListener.
         */
        override fun bind(menuItem: MenuItem, position: Int) {
            applyButton.text = menuItem.label

            applyButton.isEnabled = menuItem.enabled
            applyButton.setOnClickListener {
                itemClickListener(menuItem, adapterPosition)
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.titleView)

        override fun bind(menuItem: MenuItem, position: Int) {
            titleView.text = menuItem.label
        }
    }

    inner class TripViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.titleView)
        private val borderView: View = itemView.findViewById(R.id.borderView)

        override fun bind(menuItem: MenuItem, position: Int) {
            // The border marks the selected trip; the label is the departure time of the first
            // stop, or empty text when the trip has no stops list.
            borderView.isVisible = menuItem.selected

            val trip = menuItem.data as Trip

            val time = trip.stops?.get(0)?.departTime ?: ""
            titleView.text = time

            // The click listeners read adapterPosition when the click happens, not the bind-time
            // position, so the callback gets the row's current place even after the list shifts.
            titleView.setOnClickListener { itemClickListener(menuItem, adapterPosition) }
        }
    }

    inner class SecondLevelViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.titleView)
        private val borderView: View = itemView.findViewById(R.id.borderView)

        override fun bind(menuItem: MenuItem, position: Int) {
            borderView.isVisible = menuItem.selected

            titleView.text = menuItem.label
            // A disabled title stays visible and dimmed, but its click listener is still attached,
            // so itemClickListener can be called for disabled items.
            titleView.isEnabled = menuItem.enabled
            itemView.alpha = if (menuItem.enabled) 1f else disabledAlpha

            titleView.setOnClickListener {
                itemClickListener(menuItem, adapterPosition)
            }
        }
    }

    inner class TopLevelViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: CheckablePreference = itemView.findViewById(R.id.titleView)

        override fun bind(data: MenuItem, position: Int) {
            titleView.text = data.label

            // The icon is cleared when absent, because a recycled holder would otherwise keep the
            // previous item's drawable.
            if (data.icon != null) {
                titleView.ivIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        data.icon!!
                    )
                )
            } else {
                titleView.ivIcon.setImageDrawable(null)
            }

            titleView.setOnClickListener { itemClickListener(data, adapterPosition) }

            titleView.isEnabled = data.enabled
            titleView.setChecked(data.opened)
            itemView.alpha = if (data.enabled) 1f else disabledAlpha
        }
    }

    inner class TariffViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: CheckablePreference = itemView.findViewById(R.id.titleView)
        private val childGroup: LinearLayout = itemView.findViewById(R.id.childGroup)

        override fun bind(menuItem: MenuItem, position: Int) {
            if (menuItem.icon != null) {
                titleView.ivIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context,
                        menuItem.icon!!
                    )
                )
            } else {
                titleView.ivIcon.setImageDrawable(null)
            }

            titleView.setOnClickListener { itemClickListener(menuItem, adapterPosition) }

            titleView.isEnabled = menuItem.enabled
            titleView.setChecked(menuItem.opened)
            itemView.alpha = if (menuItem.enabled) 1f else disabledAlpha

            // Holders are recycled, so the child rows are removed before the ticket list is
            // re-rendered to avoid stacking rows from earlier binds.
            childGroup.removeAllViews()

            @Suppress("UNCHECKED_CAST")
            val tickets = menuItem.data as List<Ticket>
            // The label shows only while no tickets are chosen; once there are tickets, the title
            // is blanked and each ticket appears as its own info row below.
            titleView.text = if (tickets.isEmpty()) menuItem.label else ""

            tickets.forEach {
                val infoView = TariffInfoView(childGroup.context, null)
                infoView.bind(it)
                childGroup.addView(infoView)
            }
        }
    }

    inner class TariffDetailsViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.titleView)
        private val typeView: TextView = itemView.findViewById(R.id.typeView)
        private val arrowView: ImageView = itemView.findViewById(R.id.arrowView)
        private val descriptionView: TextView = itemView.findViewById(R.id.descriptionView)
        private val childGroup: LinearLayout = itemView.findViewById(R.id.childGroup)
        private val titleGroup: ViewGroup = itemView.findViewById(R.id.titleGroup)
        private val borderView: View = itemView.findViewById(R.id.borderView)

        /**
         * These are the count views created by the latest bind, one per passenger type; they are
         * rebuilt from scratch each time the holder is bound.
         */
        private val views = arrayListOf<SingleTariffView>()

        /**
         * This is the cap on the total tickets across all passenger types, set in bind to the
         * smaller of the tariff's maximum and its free seats.
         */
        private var maxTickets = 0

        private fun getCurrentCount() = views.sumBy { it.count }

        // Babies may not outnumber adults; all views are locked once the total reaches the limit.
        private fun updateMaximum() {
            val adult = views.find { it.ticketMenu.passengerType == PassengerType.ADULT }
            val baby = views.find { it.ticketMenu.passengerType == PassengerType.BABY }

            if (adult != null && baby != null) {
                baby.setMaxTickets(adult.count)
            }

            // The limit switches on only when the sum equals the cap exactly. With a cap of 3 and
            // counts adult 2 + child 1, every view is locked; if the adult count drops to 1, they
            // unlock.
            val limit = getCurrentCount() == maxTickets

            views.forEach { it.setLimit(limit) }
        }

        /**
         * Only types with a positive count are reported, so clearing every count sends an empty
         * list rather than zero entries.
         */
        private fun onTariffChanged() {
            val tickets = arrayListOf<Ticket>()

            views.forEach { view ->
                val count = view.count
                if (count > 0) {
                    tickets.add(Ticket(view.ticketMenu, count))
                }
            }

            tariffChangeListener(tickets)
        }

        private fun setState(item: MenuItem) {
            childGroup.isGone = !item.opened
            arrowView.setImageResource(
                if (item.opened) R.drawable.ic_expand_less else R.drawable.ic_expand_more
            )
        }

        /**
         * This is called by each SingleTariffView after its count changes. The caps are refreshed
         * first, then the resulting ticket list is reported.
         */
        internal fun onSingleTariffChanged() {
            updateMaximum()
            onTariffChanged()
        }

        override fun bind(menuItem: MenuItem, position: Int) {
            borderView.isVisible = menuItem.selected

            titleView.isEnabled = menuItem.enabled
            itemView.alpha = if (menuItem.enabled) 1f else disabledAlpha

            val ticketMenu = menuItem.data as TicketMenu

            titleView.text = ticketMenu.title
            // Only the exact string "2" selects "C"; every other id, including null, shows "K".
            typeView.text = if (ticketMenu.seatClassId == "2") "C" else "K"

            // freeSeats, maxTickets and minTickets must be non-null, or the !! operators throw. A
            // freeSeats value of zero or less marks the tariff as having no places.
            val freeSeats = ticketMenu.freeSeats!!
            val hasFreePlaces = freeSeats > 0

            val freePlacesText = if (hasFreePlaces) {
                "${itemView.context.getString(R.string.free_places)} $freeSeats"
            } else itemView.context.getString(R.string.no_places)

            val desc = ticketMenu.description + "\n" + freePlacesText

            descriptionView.text = desc

            // Only opening a tariff with free places notifies tariffClickListener and reports the
            // initial counts, including the preset adult count. Closing it reports nothing, and a
            // tariff without places stays closed and calls emptyTripClickListener.
            titleGroup.setOnClickListener {
                if (hasFreePlaces) {
                    menuItem.opened = !menuItem.opened
                    setState(menuItem)

                    if (menuItem.opened) {
                        tariffClickListener(menuItem, adapterPosition)
                        onTariffChanged()
                    }
                } else {
                    emptyTripClickListener()
                }
            }

            // The old count views are discarded both from the layout and from views, so
            // updateMaximum and onTariffChanged see only this item's rows.
            childGroup.removeAllViews()
            views.clear()

            val maxTickets = ticketMenu.maxTickets!!
            // For example, maxTickets 5 with 3 free seats gives a cap of 3; minTickets 1 then
            // gives minAdult = min(1, 3) = 1, so the adult row starts at one ticket.
            this.maxTickets = minOf(maxTickets, freeSeats)
            val minAdult = minOf(ticketMenu.minTickets!!, this.maxTickets)

            // When items is null, no count rows are created and the total stays 0.
            ticketMenu.items?.forEachIndexed { index, ticketModel ->
                val tariffView = SingleTariffView(childGroup.context, null) { onSingleTariffChanged() }

                val adult = if (ticketModel.passengerType == PassengerType.ADULT) minAdult
                else 0

                // The second argument is true for every row except the last. Only the ADULT row
                // gets minAdult for the two preset values; other passenger types start from 0.
                // Every row gets the shared cap.
                tariffView.bind(
                    ticketModel,
                    index < ticketMenu.items!!.size - 1,
                    adult,
                    adult,
                    this.maxTickets
                )
                childGroup.addView(tariffView)
                views.add(tariffView)
            }

            // The caps are applied once after all rows exist, so the baby cap and the lock state
            // match the preset adult count before any user input.
            updateMaximum()
            setState(menuItem)
        }
    }

    /**
     * Both checks compare with equals. An item whose equality changes is therefore treated as
     * removed and reinserted, not as updated in place. Flipping opened on an item that is still in
     * the list changes the object DiffUtil compares against.
     */
    class DiffCallback : DiffUtil.ItemCallback<MenuItem>() {
        override fun areItemsTheSame(oldItem: MenuItem, newItem: MenuItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MenuItem, newItem: MenuItem): Boolean {
            return oldItem == newItem
        }

    }

}
