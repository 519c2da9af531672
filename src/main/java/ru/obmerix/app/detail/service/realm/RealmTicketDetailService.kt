package ru.obmerix.app.detail.service.realm

import io.realm.OrderedRealmCollection
import io.realm.Realm

import ru.obmerix.app.history.model.Ticket

/**
 * Filters tickets by orderId; the result is cast to OrderedRealmCollection for the pager.
 */
fun Realm.realmGetTickets(orderId: Int): OrderedRealmCollection<Ticket> {
  return where(Ticket::class.java)
    .equalTo("orderId", orderId)
    .findAllSorted("printedId") as OrderedRealmCollection<Ticket>
}

fun Realm.realmSaveTickets(tickets: List<Ticket>) {
  executeTransaction {
    insertOrUpdate(tickets)
  }
}
