/*
 * Holds one order history row. setupItem writes the section's fields into the row's text views and
 * points the toggle and the tickets button at the callbacks, passing the position captured at bind
 * time. setupRecycler registers the nested binder under the section's type and shows the nested
 * list. Each holder owns its own nested adapter, set up once in init, so only the binder changes
 * between binds.
 */
package ru.obmerix.app.history.adapter

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binder.DataBinder
import kotlinx.android.synthetic.main.item_host_order_history.view.*
import ru.obmerix.app.R
import ru.obmerix.app.history.model.OrderHistorySection
import ru.obmerix.app.ticket.choose.adapter.nested.NestedAdapter
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration

class HistoryHostVH(
    val containerView: View,
    private val onBtnTicketsClicked: ((Int) -> Unit)?,
    private val onSectionClicked: ((OrderHistorySection, Int, Boolean) -> Unit)?
) : RecyclerView.ViewHolder(containerView) {

    /**
     * Created per holder, so the nested items of different rows never share an adapter.
     */
    private val nestedAdapter = NestedAdapter<NestedItem>()

    /**
     * lastItemSpace = 0 leaves no gap after the last nested item.
     */
    private val decoration by lazy {
        VerticalSpaceItemDecoration(containerView.resources, 1, lastItemSpace = 0)
    }

    init {
        with(containerView.nestedRecycler) {
            isNestedScrollingEnabled = false
            adapter = nestedAdapter
            layoutManager = LinearLayoutManager(itemView.context)

            // Drop the decoration first so it is never added twice
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupItem(section: OrderHistorySection, position: Int) {
        val context = containerView.context

        containerView.tvOrderNumber.text =
            context?.getString(R.string.format_ticket_order_number, section.orderId)
        containerView.tvDate.text = section.tripDate
        // Normalizes case, so "ECONOMY" becomes "Economy"; a null tariff leaves the view empty.
        containerView.tvTariff.text = section.tariffName?.toLowerCase()?.capitalize()
        containerView.tvRoute.text =
            context?.getString(
                R.string.format_ticket_range,
                section.depart,
                section.arrive
            )
        containerView.tvTime.text =
            context?.getString(
                R.string.format_ticket_range,
                section.departTime,
                section.arriveTime
            )
        containerView.tvTicketCount.text = section.ticketCount.toString()
        containerView.tvPrice.text = context?.getString(R.string.format_price, section.cost)

        containerView.cpOwners.apply {
            // Each bind sets a new listener that captures this section and position.
            ivIconRight.setChecked(section.open)
            setOnCheckedChangeListener { _, isChecked ->
                onSectionClicked?.invoke(section, position, isChecked)
            }
        }

        // The callback gets the order id, which must be non-null by the time the button is tapped.
        containerView.btnTickets.setOnClickListener { onBtnTicketsClicked?.invoke(section.orderId!!) }
    }

    fun setupRecycler(
        section: OrderHistorySection,
        dataBinder: DataBinder<RecyclerView.ViewHolder, NestedItem>
    ) {
        // A null nestedType throws before the nested list is shown.
        nestedAdapter.setDataBinder(
            section.nestedType
                ?: throw IllegalStateException("Section type must not be null in TicketSection: $section!"),
            dataBinder
        )

        containerView.nestedRecycler.visibility = View.VISIBLE
    }
}
