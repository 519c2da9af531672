/*
 * Tags a nested list item with a type string that may be null.
 */
package ru.obmerix.app.ticket.choose.model

interface NestedItem {
    var nestedType: String?
}
