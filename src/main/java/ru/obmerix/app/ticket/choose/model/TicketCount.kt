/*
 * A mutable count together with the nestedType that NestedItem requires.
 */
package ru.obmerix.app.ticket.choose.model

data class TicketCount(
    var count: Int,
    override var nestedType: String?,
) : NestedItem
