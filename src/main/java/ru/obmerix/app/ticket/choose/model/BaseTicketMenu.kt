/*
 * A ticket menu's item list, which may be null, and its selected index.
 */
package ru.obmerix.app.ticket.choose.model

import java.util.ArrayList

interface BaseTicketMenu {
    var items: ArrayList<TicketMenu>?

    var selectedIndex: Int
}
