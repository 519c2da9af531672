/*
 * Defines the calls the presenter may make on the ticket picker: progress, error dialog, menu
 * rebuild, and delivery of the loaded menu and trips.
 */
package ru.obmerix.app.ticket.choose.view

import android.content.Context
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.schedule.model.Trip
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot

interface ChooseTicketView: ProgressHolder {
    fun getContext(): Context?
    override fun hideProgress()
    override fun showProgress()
    fun updateMenu()
    fun showErrorDialog(message: String? = null, onDismiss: () -> Unit)
    fun showMenu(menuRoot: TicketMenuRoot)
    fun showTrips(trips: List<Trip>)
}
