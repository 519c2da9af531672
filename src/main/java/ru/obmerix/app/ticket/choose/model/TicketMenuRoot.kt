/*
 * Pairs a nullable menu list with a selected index, which defaults to -1, a position that matches
 * no element.
 */
package ru.obmerix.app.ticket.choose.model

import java.util.ArrayList

data class TicketMenuRoot(
    override var items: ArrayList<TicketMenu>?,
    override var selectedIndex: Int = -1
) : BaseTicketMenu
