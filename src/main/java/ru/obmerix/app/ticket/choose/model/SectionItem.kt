/*
 * A section that is open or closed, tagged by a type that may be null.
 */
package ru.obmerix.app.ticket.choose.model

interface SectionItem {
    var open: Boolean

    var sectionType: String?
}
