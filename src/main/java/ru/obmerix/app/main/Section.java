/*
 * Five section constants. Reordering them changes their ordinal values and how they compare.
 */
package ru.obmerix.app.main;

public enum Section {
    ChooseTicket,
    Ticket,
    Orders,
    Account,
    OnResult
}
