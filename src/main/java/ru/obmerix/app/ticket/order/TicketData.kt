/*
 * One passenger form: index, passenger type, and chosen template, null until filled.
 */
package ru.obmerix.app.ticket.order

import ru.obmerix.app.ticket.choose.model.PassengerType
import ru.obmerix.app.ticket.passenger.model.Template

data class TicketData(
    var number: Int,
    var type: PassengerType?,
    var data: Template? = null
)
