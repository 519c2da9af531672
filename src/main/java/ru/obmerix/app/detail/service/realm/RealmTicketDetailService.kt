/*
 * Realm helpers that read one order's tickets and save lists of tickets.
 */
package ru.obmerix.app.detail.service.realm

import io.realm.OrderedRealmCollection
import io.realm.Realm

import ru.obmerix.app.history.model.Ticket

/**
 * Filters tickets by orderId, sorted by printedId.
 */
fun Realm.realmGetTickets(orderId: Int): OrderedRealmCollection<Ticket> {
  return where(Ticket::class.java)
    .equalTo("orderId", orderId)
    .findAllSorted("printedId")
}

fun Realm.realmSaveTickets(tickets: List<Ticket>) {
  // Realm writes need a transaction; executeTransaction commits it, or cancels it if
  // insertOrUpdate throws.
  executeTransaction {
    insertOrUpdate(tickets)
  }
}
