/*
 * A titled section that can have an icon and starts closed and enabled; as both SectionItem and
 * NestedItem, it can sit inside another section's items.
 */
package ru.obmerix.app.ticket.choose.model

import java.util.ArrayList

data class TicketSection(
    var title: String = "",
    override var nestedType: String?,
    var items: ArrayList<out NestedItem>,
    override var sectionType: String?,
    var icon: Int?,
    override var open: Boolean = false
    , var enabled: Boolean = true
) : SectionItem, NestedItem
