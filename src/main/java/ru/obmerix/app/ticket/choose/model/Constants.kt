/*
 * String type keys for menu and nested items, and disabledAlpha; several names share one value,
 * e.g. applyType, tariffType and tariffNestedType all equal "tariff".
 */
package ru.obmerix.app.ticket.choose.model

const val applyType = "tariff"
const val dateType = "date"
const val directionNestedType = "direction"
const val directionType = "direction"
const val disabledAlpha = 0.85f
const val priceType = "price"
const val recyclerSectionType = "recyclerSectionType"
const val tariffNestedType = "tariff"
const val tariffType = "tariff"
const val ticketCountType = "count"
const val tripNestedType = "trip"
const val tripType = "trip"
