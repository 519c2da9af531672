/*
 * Holds a nullable list of TicketTrip entries as a single top-level object.
 */
package ru.obmerix.app.ticket.choose.model

import java.util.ArrayList

data class TripRoot(
    var trip: ArrayList<TicketTrip>?

)
