/*
 * Holds a pair of mutable day counts, minDays and maxDays.
 */
package ru.obmerix.app.ticket.choose.model

data class DateRange(
    var minDays: Int,
    var maxDays: Int,
)
