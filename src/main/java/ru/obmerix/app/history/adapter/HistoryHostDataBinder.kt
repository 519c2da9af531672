/*
 * Builds and binds the rows of the order history list. newViewHolder inflates a row and hands both
 * click callbacks to its holder. bindViewHolder fills the row, then either wires the nested list
 * or hides it, depending on whether the section is open. Nested binders are looked up by the
 * section's nestedType in a map that must be filled before any open section is bound.
 */
package ru.obmerix.app.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import binder.DataBinder
import kotlinx.android.synthetic.main.item_host_order_history.view.*
import ru.obmerix.app.R
import ru.obmerix.app.history.model.OrderHistorySection
import ru.obmerix.app.ticket.choose.adapter.host.BinderMapper
import ru.obmerix.app.ticket.choose.adapter.nested.SectionPositionHolder
import ru.obmerix.app.ticket.choose.model.NestedItem

class HistoryHostDataBinder(
    private val onBtnTicketsClicked: ((Int) -> Unit)?,
    private val onSectionClicked: ((OrderHistorySection, Int, Boolean) -> Unit)?
) : DataBinder<RecyclerView.ViewHolder, OrderHistorySection>, BinderMapper {
    /**
     * Keyed by nestedType; one binder per key is shared by every row of that type.
     */
    override val nestedDataBinders: MutableMap<String, DataBinder<RecyclerView.ViewHolder, NestedItem>> =
        mutableMapOf()

    override fun getNestedDataBinder(
        ticketSection: NestedItem,
        position: Int
    ): DataBinder<RecyclerView.ViewHolder, NestedItem> {
        // A missing key throws. A binder that holds a section position is given the host row's
        // position, so a shared binder keeps only the position of the last row it was fetched for.
        return (nestedDataBinders[ticketSection.nestedType]
            ?: throw IllegalAccessException(
                "Invalid key passed when retrieving DataBinder! TicketSection: ${ticketSection.nestedType}, pusition: $position"
            ))
            .also { (it as? SectionPositionHolder)?.sectionPosition = position }
    }

    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_host_order_history, parent, false)
        return HistoryHostVH(view, onBtnTicketsClicked, onSectionClicked)
    }

    override fun bindViewHolder(
        holder: RecyclerView.ViewHolder,
        model: OrderHistorySection,
        position: Int
    ) {
        (holder as? HistoryHostVH)
            ?.run {
                setupItem(model, position)

                // Closed sections only hide the nested list; its adapter keeps whatever binder it
                // was last given.
                if (model.open) {
                    setupRecycler(model, getNestedDataBinder(model, position))
                } else {
                    containerView.nestedRecycler.visibility = View.GONE
                }
            }
    }
}
