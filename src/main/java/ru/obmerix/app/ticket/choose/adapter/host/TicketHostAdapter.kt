/*
 * Ticket-section adapter that can drop every section after a given position.
 */
package ru.obmerix.app.ticket.choose.adapter.host

import ru.obmerix.app.ticket.choose.model.TicketSection

class TicketHostAdapter : HostAdapter<TicketSection>() {

    /**
     * Returns the non-null nestedType values of the removed sections. For example, with 5 sections
     * and pos 1, positions 2 to 4 are removed and three rows are reported gone. When pos is the
     * last index, an empty list is returned and nothing is removed.
     */
    fun removeSectionsAfter(pos: Int): ArrayList<String> {

        val positionStart = pos + 1
        val subList = if (sections.size == positionStart) {
            return ArrayList()
        } else {
            sections.subList(positionStart, sections.size)
        }

        val itemCount = subList.size
        val removedItemsConstraints = ArrayList(subList.mapNotNull { it.nestedType })

        // Clearing the sub-list view removes these sections from the adapter's list
        subList.clear()
        notifyItemRangeRemoved(positionStart, itemCount)

        return removedItemsConstraints
    }
}
