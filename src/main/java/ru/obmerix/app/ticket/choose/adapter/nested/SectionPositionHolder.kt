/*
 * Carries a section position that may be null, so readers must handle null.
 */
package ru.obmerix.app.ticket.choose.adapter.nested

interface SectionPositionHolder {
    var sectionPosition: Int?
}
