/*
 * Ten menu item kinds. Reordering them changes their ordinal values and how they compare.
 */
package ru.obmerix.app.ticket.choose.model;

public enum MenuItemType {
    DATE,
    ROOT_DIRECTION,
    DIRECTION,
    TRIPS,
    TRIP,
    TARIFF,
    TARIFF_DETAILS,
    PRICE,
    APPLY,
    EMPTY
}
