/*
 * Three passenger kinds. Reordering them changes their ordinal values and how they compare.
 */
package ru.obmerix.app.ticket.choose.model;

public enum PassengerType {
    ADULT,
    CHILD,
    BABY
}
