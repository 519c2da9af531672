/*
 * Binds ticket sections into host rows. It creates HostVH holders and fills in their headers. For
 * an open section, it looks up the binder registered for the section's nested type and hands that
 * binder to the holder's inner list. Nested binders are kept in insertion order by type key and
 * must be registered before an open section of that type is bound. Closed sections only hide the
 * inner list.
 */
package ru.obmerix.app.ticket.choose.adapter.host

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import binder.DataBinder

import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.adapter.nested.SectionPositionHolder
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.TicketSection

class HostDataBinder(
    private val onSectionClicked: ((TicketSection, Int, Boolean) -> Unit)?
) : DataBinder<RecyclerView.ViewHolder, TicketSection>, BinderMapper {

    override val nestedDataBinders: MutableMap<String, DataBinder<RecyclerView.ViewHolder, NestedItem>> =
        LinkedHashMap()

    override fun getNestedDataBinder(
        ticketSection: NestedItem,
        position: Int
    ): DataBinder<RecyclerView.ViewHolder, NestedItem> {

        // A missing key throws instead of returning null, so an unregistered nestedType fails at
        // bind time. A binder that is a SectionPositionHolder is given the host position before it
        // is returned.
        val binder = nestedDataBinders[ticketSection.nestedType]
            ?: throw IllegalAccessException(
                "Invalid key passed when retrieving DataBinder! " +
                        "TicketSection: ${ticketSection.nestedType}, pusition: $position"
            )

        (binder as? SectionPositionHolder)?.sectionPosition = position
        return binder
    }

    override fun newViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HostVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_host, parent, false),
            onSectionClicked
        )

    override fun bindViewHolder(
        holder: RecyclerView.ViewHolder,
        model: TicketSection,
        position: Int
    ) {
        (holder as? HostVH)?.let { hVH ->
            hVH.setupItem(model, position)
            // Visibility is set in both branches because holders are recycled and may still show
            // the items of a previously bound open section.
            if (model.open) {
                val dataBinder = getNestedDataBinder(model, position)
                hVH.setupRecycler(model, dataBinder)
            } else {
                hVH.nestedRecycler.visibility = View.GONE
            }
        }
    }
}
