package ru.obmerix.app.detail.service.realm

import io.realm.OrderedRealmCollection
import io.realm.o_2

import ru.obmerix.app.history.model.Ticket

/**
 * Filters tickets by orderId; the result is cast to OrderedRealmCollection for the pager.
 */
fun o_2.realmGetTickets(orderId: Int): OrderedRealmCollection<Ticket> {
  return b0(Ticket::class.java)
    .c("orderId", orderId)
    .f("printedId") as OrderedRealmCollection<Ticket>
}

fun o_2.realmSaveTickets(tickets: List<Ticket>) {
  U {
    P(tickets)
  }
}
