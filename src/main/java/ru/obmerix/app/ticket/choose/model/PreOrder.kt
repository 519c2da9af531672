/*
 * Builds a ticket purchase step by step: the menu root, then the date, direction, trip, tariff and
 * chosen tickets. Each setter in that chain resets every later choice, so callers must set them in
 * order, or an earlier change wipes the later ones. amount totals the chosen tickets, and maxDays
 * and minDays walk the TicketMenu tree to find presale day limits.
 */
package ru.obmerix.app.ticket.choose.model

import java.util.Date
import ru.obmerix.app.schedule.model.Trip

/**
 * @property menu Ticket menu, setting this property will clear rest of the properties
 * @property date Setting a day erases the direction, selected tariff, selected trip and the tickets
 */
class PreOrder(menuRoot: TicketMenuRoot) {
    var menu: TicketMenuRoot = menuRoot
        set(value) {
            field = value
            date = null
            direction = null
            trip = null
            tariff = null
            tickets.clear()
        }

    var date: Date? = null
        set(value) {
            field = value
            direction = null
            trip = null
            tariff = null
            tickets.clear()
        }

    /**
     * Assigning null here from the date or menu setter runs this setter too, so the reset cascades
     * down the chain.
     */
    var direction: TicketMenu? = null
        set(value) {
            field = value
            trip = null
            tariff = null
            tickets.clear()
        }

    var trip: Trip? = null
        set(value) {
            field = value
            tariff = null
            tickets.clear()
        }

    /**
     * The tariff has no setter, so changing it leaves the chosen tickets in place.
     */
    var tariff: TicketMenu? = null

    var tickets: ArrayList<Ticket> = arrayListOf()

    /**
     * The total is the sum of count times price, so 2 tickets at 150 and 1 ticket at 300 give 600.
     * A null price throws here.
     */
    val amount: Int
        get() {
            var amount = 0
            for (ticket in tickets) {
                amount += ticket.count * ticket.ticketMenu.price!!
            }
            return amount
        }

    /**
     * A node's own maxPresaleDays wins; otherwise the largest value among its children is used,
     * and a leaf without a value gives 0.
     */
    fun getMaxDays(info: TicketMenu): Int {
        if (info.maxPresaleDays != null) {
            return info.maxPresaleDays!!
        }

        if (info.items != null && info.items!!.size > 0) {
            var _max = 0
            for (item in info.items!!) {
                _max = maxOf(_max, getMaxDays(item))
            }
            return _max
        }

        return 0
    }

    val maxDays: Int
        get() {
            var _max = 0
            menu.items ?: return 0
            for (item in menu.items!!) {
                _max = maxOf(_max, getMaxDays(item))
            }
            return _max
        }
    /**
     * This takes the largest of each top-level item's minimum, so items with minimums of 1 and 3
     * give 3.
     */
    val minDays: Int
        get() {
            var _max = 0
            menu.items ?: return 0
            for (item in menu.items!!) {
                _max = maxOf(_max, getMinDays(item))
            }
            return _max
        }

    /**
     * Children reduce to their smallest value, so children with 2 and 5 give 2. An empty items
     * list falls through to 0.
     */
    fun getMinDays(info: TicketMenu): Int {
        if (info.minPresaleDays != null) {
            return info.minPresaleDays!!
        }

        if (info.items != null && info.items!!.size > 0) {
            var _min = Int.MAX_VALUE
            for (item in info.items!!) {
                _min = minOf(_min, getMinDays(item))
            }
            return _min
        }

        return 0
    }
}
