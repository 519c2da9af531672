/*
 * Mutable node of a menu tree that links to its parent and carries opened, enabled and selected
 * flags.
 */
package ru.obmerix.app.ticket.choose.model

data class MenuItem(
    var parent: MenuItem?,
    var label: String,
    var type: MenuItemType,
    var data: Any?,
    var icon: Int?,
    var opened: Boolean = false,
    var enabled: Boolean = true,
    var selected: Boolean = false,
    var secondaryData: Any? = null,
)
