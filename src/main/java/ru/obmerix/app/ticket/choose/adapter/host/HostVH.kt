/*
 * Holds one host row, made of a checkable header that shows a section's title and icon, and an
 * inner RecyclerView with its own NestedAdapter. The inner list is configured once, when the
 * holder is built. On every bind, setupItem refreshes the header and click callback, and
 * setupRecycler swaps in the nested binder and items and then shows the list.
 */
package ru.obmerix.app.ticket.choose.adapter.host

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bradano.imageviews.CheckablePreference

import binder.DataBinder

import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.adapter.nested.NestedAdapter
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.TicketSection
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration

class HostVH(
    view: View,
    private val onSectionClicked: ((TicketSection, Int, Boolean) -> Unit)?
) : RecyclerView.ViewHolder(view) {

    /**
     * Lazy, so the decoration is created when init first uses it; lastItemSpace is 0, so no space
     * is added after the final item.
     */
    private val decoration by lazy {
        VerticalSpaceItemDecoration(view.resources, 1, lastItemSpace = 0)
    }
    private val menuHeader: CheckablePreference = view.findViewById(R.id.menuHeader)
    private val nestedAdapter: NestedAdapter<NestedItem> =
        NestedAdapter()

    val nestedRecycler: RecyclerView = view.findViewById(R.id.NestedRecycler)

    init {
        nestedRecycler.apply {
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer list.
            setNestedScrollingEnabled(false)
            adapter = nestedAdapter
            layoutManager = LinearLayoutManager(itemView.context)
            // Removing the decoration before adding it keeps it from being registered twice.
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
        }
    }

    fun setupItem(section: TicketSection, index: Int) {

        menuHeader.apply {
            text = section.title
            // The right icon's checked state mirrors whether the section is open.
            ivIconRight.isChecked = section.open
            section.icon?.let {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, it))
            }

            // The listener is replaced on each bind, so the callback reports the current section
            // and index rather than those from an earlier bind of this recycled holder.
            setOnCheckedChangeListener { _, isChecked ->
                onSectionClicked?.invoke(section, index, isChecked)
            }
        }
    }

    fun setupRecycler(
        section: TicketSection,
        dataBinder: DataBinder<RecyclerView.ViewHolder, in NestedItem>
    ) {
        // checkNotNull throws IllegalStateException when the section has no nestedType, before any
        // binder or items are set.
        nestedAdapter.setDataBinder(
            checkNotNull(
                section.nestedType,
                { "Section type must not be null in TicketSection: $section!" }
            ), dataBinder
        )
        nestedAdapter.setModels(section.items)
        nestedRecycler.visibility = View.VISIBLE
    }
}
