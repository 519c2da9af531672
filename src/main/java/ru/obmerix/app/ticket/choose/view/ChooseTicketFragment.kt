/*
 * Drives a step-by-step ticket picker made of a flat list of MenuItem rows shown by one
 * MenuAdapter: date, direction, trip, tariff, price and apply. The presenter supplies the menu
 * through showMenu, which creates preOrder. Every full rebuild goes through updateMenu, which
 * regenerates all rows from preOrder and enables each step only once the previous choice exists.
 * Adapter clicks either change preOrder and rebuild, or insert child rows under the clicked row
 * and mark it opened. The final step passes preOrder to the address screen, going through
 * authorization first when needed.
 */
package ru.obmerix.app.ticket.choose.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.obmerix.app.R
import ru.obmerix.app.auth.AuthFragment
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.base.ErrorShower
import ru.obmerix.app.main.Section
import ru.obmerix.app.schedule.model.Trip
import ru.obmerix.app.ticket.address.AddressFragment
import ru.obmerix.app.ticket.choose.adapter.MenuAdapter
import ru.obmerix.app.ticket.choose.model.BaseTicketMenu
import ru.obmerix.app.ticket.choose.model.DateRange
import ru.obmerix.app.ticket.choose.model.MenuItem
import ru.obmerix.app.ticket.choose.model.MenuItemType
import ru.obmerix.app.ticket.choose.model.PreOrder
import ru.obmerix.app.ticket.choose.model.Ticket
import ru.obmerix.app.ticket.choose.model.TicketMenu
import ru.obmerix.app.ticket.choose.model.TicketMenuRoot
import ru.obmerix.app.ticket.choose.presenter.ChooseTicketPresenter
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.utils.isAuthorized
import ru.obmerix.app.utils.isTokenAlive
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.utils.showDialog
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration
import android.content.Context
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.choose.service.ChooseTicketService
import ru.obmerix.app.ticket.choose.service.TicketApiInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Builds a new API client, service and presenter on every call. The caller supplies the CompositeDisposable
 * instance and keeps its own reference to it.
 */
fun Context.getPresenter(compositeDisposable: CompositeDisposable): ChooseTicketPresenter {
    val ticketService: TicketApiInterface =
        RetrofitManager.createService(this, TicketApiInterface::class.java)
    val presenter = ChooseTicketPresenter()
    presenter.setModel(ChooseTicketService(ticketService, compositeDisposable))
    return presenter
}

class ChooseTicketFragment : BaseFragment(), ChooseTicketView {
    /**
     * Assigned in onViewCreated, before any click can reach this fragment.
     */
    private lateinit var menuAdapter: MenuAdapter
    /**
     * Set only in showMenu. Every click handler and updateMenu read it, so they require the menu
     * to have been delivered first.
     */
    private lateinit var preOrder: PreOrder
    /**
     * Created in onViewCreated from the host activity. It stays null when there is no activity, so
     * calls made with ?. are skipped in that case.
     */
    private var presenter: ChooseTicketPresenter? = null
    override val _tag = ChooseTicketFragment::class.java.simpleName

    /**
     * Created lazily on first use, when resources can be read.
     */
    private val decoration by lazy {
        VerticalSpaceItemDecoration(
            resources,
            1,
            0,
            1
        )
    }
    /**
     * This same list instance is given to menuAdapter.submitList. Handlers change it in place and
     * then call the matching notify method themselves.
     */
    private val menuItems = mutableListOf<MenuItem>()

    /**
     * Formats with the device default locale. The default pattern gives a zero-padded year, month
     * and day joined by dashes.
     */
    private fun formatDate(date: Date, format: String = "yyyy-MM-dd") =
        try {
            SimpleDateFormat(format, Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }

    /**
     * Stores the picked date and rebuilds all rows. The direction, trip and tariff already in
     * preOrder are kept.
     */
    internal fun onDateClicked(date: Date) {
        preOrder.date = date

        updateMenu()
    }

    /**
     * The opened check comes first, so clicking any expanded row collapses it whatever its type.
     * Otherwise the row type chooses the action.
     */
    internal fun onItemClicked(
        item: MenuItem,
        position: Int
    ) {
        when {
            item.opened -> {
                item.opened = false

                // Drops the child rows that were inserted under this row, matching them by their
                // parent.
                menuItems.removeAll { it.parent == item }

                menuAdapter.notifyDataSetChanged()
            }
            item.type == MenuItemType.APPLY -> {
                // While any row is still expanded, apply only rebuilds the list, which collapses
                // everything. A second click then moves on to the next screen.
                if (menuItems.any { it.opened })
                    updateMenu()
                else
                    showNextFragment(preOrder)
            }
            item.type == MenuItemType.ROOT_DIRECTION -> {
                (item.data as BaseTicketMenu).apply {
                    // With no sub-menus there is nothing to expand, and the row is left closed.
                    val menus = items ?: return

                    // Children go directly below the root row. For example, a root at position 1
                    // gets its directions at positions 2, 3 and so on.
                    var pos = position + 1

                    // A direction row is marked selected when it equals the current
                    // preOrder.direction.
                    preOrder.direction.also { dir ->
                        menus.forEach { ticketMenu ->
                            MenuItem(
                                item,
                                ticketMenu.title.orEmpty(),
                                MenuItemType.DIRECTION,
                                ticketMenu,
                                null,
                                false,
                                true,
                                dir == ticketMenu
                            ).also {
                                menuItems.add(pos, it)
                            }

                            pos++
                        }
                    }
                }

                // The root item is toggled after its directions are inserted
                item.opened = !item.opened

                menuAdapter.notifyDataSetChanged()
            }
            item.type == MenuItemType.DIRECTION -> {
                // Stores the chosen direction and rebuilds the list, which replaces the expanded
                // direction rows and enables the trips step.
                item.parent?.opened = false

                (item.data as TicketMenu).also {
                    preOrder.direction = it
                }

                updateMenu()
            }
            item.type == MenuItemType.TRIPS -> {
                // The parent of the TRIPS row is the helper item built in updateMenu, whose data
                // is preOrder.direction. The route id therefore comes from the chosen direction.
                val dir = item.parent?.data as TicketMenu

                // Sends the date as epoch milliseconds. The trip list comes back later through
                // showTrips.
                presenter!!.runFetchTrips(preOrder.date!!.time, dir.routeId!!)
            }
            item.type == MenuItemType.TRIP -> {
                (item.data as Trip).also { trip ->
                    preOrder.trip = trip
                    // The trip is stored in preOrder before the free-seat request, so any later
                    // rebuild shows it. The request passes the direction's sub-menus, the date,
                    // the schedId and 0.
                    presenter?.runFetchFreeSeats(
                        preOrder.direction?.items!!,
                        preOrder.date!!,
                        trip.schedId!!,
                        0
                    )
                }
            }
            // Inserts one TARIFF_DETAILS row per sub-menu of the chosen direction, right below the
            // tariff row. The row equal to preOrder.tariff is marked selected.
            item.type == MenuItemType.TARIFF -> {
                preOrder.tariff.also { tar ->
                    var pos = position + 1

                    preOrder.direction?.items!!.forEach { menu ->
                        MenuItem(
                            item,
                            menu.title!!,
                            MenuItemType.TARIFF_DETAILS,
                            menu,
                            null,
                            false,
                            true,
                            tar == menu
                        ).also {
                            menuItems.add(pos, it)
                        }

                        pos++
                    }
                }

                // Refreshes rows from the clicked one to the end. For example, with position 3 and
                // 9 rows after the insert, this covers rows 3 to 8, including the shifted price
                // and apply rows.
                menuAdapter.notifyItemRangeChanged(position, menuItems.size - position)

                // A second click while this row is opened hits the first branch and collapses it,
                // so its detail rows are not inserted twice.
                item.opened = true
            }
            else -> {
                // Any other row type only flips its opened flag.
                item.opened = !item.opened

                menuAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Clicking the tariff that preOrder already holds does nothing.
     */
    internal fun onTariffClicked(
        tariffItem: MenuItem,
        position: Int
    ) {
        if (preOrder.tariff == tariffItem.data)
            return

        val tariff = (tariffItem.data as TicketMenu).also {
            preOrder.tariff = it
        }

        // The parent TARIFF row's label now shows the chosen tariff title.
        tariffItem.parent!!.label = tariff.title!!

        menuAdapter.notifyItemChanged(menuItems.indexOf(tariffItem.parent))

        // Only the clicked detail row stays selected and opened. Every other TARIFF_DETAILS row is
        // cleared.
        menuItems.forEach {
            if (it.type == MenuItemType.TARIFF_DETAILS) {
                it.selected = it == tariffItem
                it.opened = it.selected

                menuAdapter.notifyItemChanged(menuItems.indexOf(it))
            }
        }

        // The last row is the apply button from updateMenu. Choosing a tariff enables it without
        // rebuilding the list.
        menuItems.last().enabled = true

        menuAdapter.notifyItemChanged(menuItems.lastIndex)
    }

    private fun showNextFragment(preOrder: PreOrder) {
        fragmentManager?.beginTransaction()?.let { ft ->
            val isTokenAlive =
                activity?.isTokenAlive()
            // Only an explicit false from isTokenAlive blocks the direct path; null counts as
            // alive. Otherwise AuthFragment is shown, carrying the same address arguments as a
            // bundle and using the back-stack name registration.
            val (fragment, tag) = if (activity!!.getAccount().isAuthorized && isTokenAlive != false) {
                AddressFragment.newInstance(
                    "C2D7A85324F34E3FE0534648100A4692",
                    formatDate(preOrder.date!!),
                    preOrder.tariff?.menuId!!,
                    preOrder.trip?.schedId!!,
                    preOrder.tickets
                ) to null
            } else {
                val bundle = AddressFragment.getBundle(
                    "C2D7A85324F34E3FE0534648100A4692",
                    formatDate(preOrder.date!!),
                    preOrder.tariff?.menuId!!,
                    preOrder.trip?.schedId!!,
                    preOrder.tickets
                )

                AuthFragment.newInstance(Section.Ticket, bundle) to "registration"
            }

            // The transaction is added to the back stack, so Back returns to this picker.
            ft.replace(
                R.id.container,
                fragment
            ).addToBackStack(tag).commit()
        }
    }

    /**
     * The adapter calls this with the full ticket list whenever counts change. The list is stored
     * in preOrder and on the TARIFF row.
     */
    internal fun tariffChangeListener(tickets: ArrayList<Ticket>) {
        preOrder.tickets = tickets

        menuItems.first { it.type == MenuItemType.TARIFF }.let { item ->
            item.data = tickets
            menuAdapter.notifyItemChanged(menuItems.indexOf(item))

            // The price item sits right before the apply button
            menuItems[menuItems.size - 2].run {
                // For example, an amount of 350 gives the label 350 followed by a space and the
                // rub string.
                label =
                    "${preOrder.amount} ${
                        requireContext().getString(R.string.rub)
                    }"
                menuAdapter.notifyItemChanged(menuItems.size - 2)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.fragment_choose_ticket, container, false)

    /**
     * Unbinding here means the presenter holds no view while the fragment is paused. It binds
     * again in onResume.
     */
    override fun onPause() {
        super.onPause()
        presenter?.unbindView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.bindView(this)
    }

    /**
     * The adapter receives five callbacks bound to this fragment. The presenter is created last,
     * after the list is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.nav_buy_ticket)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            addItemDecoration(decoration)
        }

        menuAdapter = MenuAdapter(
            this::onItemClicked,
            this::onTariffClicked,
            this::tariffChangeListener,
            this::onDateClicked,
            this::onEmptyTripClickListener
        )

        menuAdapter.submitList(menuItems)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .apply { adapter = menuAdapter }

        // Every view creation builds a new presenter that shares the fragment's
        // compositeDisposable.
        presenter = activity?.getPresenter(compositeDisposable)
    }

    override fun showErrorDialog(message: String?, refresh: () -> Unit) {
        (activity as? ErrorShower)?.showErrorDialog(message, refresh)
    }

    /**
     * A new PreOrder replaces all earlier choices.
     */
    override fun showMenu(ticketMenuRoot: TicketMenuRoot) {
        preOrder = PreOrder(ticketMenuRoot)

        updateMenu()
    }

    /**
     * Inserts trip rows under the TRIPS row and marks the one equal to preOrder.trip as selected.
     * An empty list adds a single EMPTY row with the no-trips text instead.
     */
    override fun showTrips(trips: List<Trip>) {
        menuItems.first { it.type == MenuItemType.TRIPS }.let { item ->
            item.opened = true

            var pos = menuItems.indexOf(item) + 1

            val selectedTrip = preOrder.trip

            trips.forEach { trip ->
                MenuItem(
                    item,
                    "",
                    MenuItemType.TRIP,
                    trip,
                    null,
                    false,
                    true,
                    selectedTrip == trip
                ).also {
                    menuItems.add(pos, it)
                }

                pos++
            }

            if (trips.isEmpty())
                menuItems.add(
                    pos,
                    MenuItem(item, getString(R.string.no_trips), MenuItemType.EMPTY, null, null, false, true)
                )

            menuAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds six rows in a fixed order. Each row's seventh argument depends on the previous
     * choice. For example, with a date and a direction but no trip, the direction and trips rows
     * get true, while tariff and price get false.
     */
    override fun updateMenu() {
        menuItems.clear()

        // The date may be null. The date row is still added, and the later steps get false.
        val date = preOrder.date
        val menu = preOrder.menu

        date.let { date ->
            MenuItem(
                null,
                "",
                MenuItemType.DATE,
                date,
                R.drawable.ic_date_g,
                false,
                true,
                secondaryData = DateRange(preOrder.minDays, preOrder.maxDays)
            ).also {
                menuItems.add(it)
            }
        }

        preOrder.direction.let { ticketMenu ->
            val label = ticketMenu?.title ?: requireContext().getString(R.string.pref_direction)

            // The direction row carries the whole menu as its data, which the ROOT_DIRECTION click
            // casts to BaseTicketMenu.
            MenuItem(
                null,
                label,
                MenuItemType.ROOT_DIRECTION,
                menu,
                R.drawable.ic_direction_g,
                false,
                date != null
            ).also {
                menuItems.add(
                    it
                )
            }
        }

        preOrder.run {
            // This helper item is never added to the list. It only acts as the parent whose data
            // is the direction, which the TRIPS click reads.
            MenuItem(null, "", MenuItemType.TRIPS, direction, null, false, direction != null).also {
                // The label is the first stop's departure time of the chosen trip, or the
                // placeholder string when there is none.
                val label = trip?.stops?.get(0)?.departTime
                    ?: requireContext().getString(R.string.pref_trip)

                menuItems.add(
                    MenuItem(
                        it,
                        label,
                        MenuItemType.TRIPS,
                        trip,
                        R.drawable.ic_time_g,
                        false,
                        direction != null
                    )
                )
            }
        }

        preOrder.run {
            val label = tariff?.title ?: requireContext().getString(R.string.pref_places)

            MenuItem(
                null,
                label,
                MenuItemType.TARIFF,
                tickets,
                R.drawable.ic_rate_g,
                false,
                trip != null
            ).also {
                menuItems.add(it)
            }
        }

        preOrder.run {
            "$amount ${requireContext().getString(R.string.rub)}".also { label ->
                menuItems.add(
                    MenuItem(
                        null,
                        label,
                        MenuItemType.PRICE,
                        trip,
                        null,
                        false,
                        tariff != null
                    )
                )
            }
        }

        // Apply needs both a tariff and at least one ticket.
        preOrder.run {
            requireContext().run {
                MenuItem(
                    null,
                    getString(R.string.confirm_order),
                    MenuItemType.APPLY,
                    null,
                    null,
                    false,
                    tariff != null && tickets.size > 0
                ).also {
                    menuItems.add(it)
                }
            }
        }

        menuAdapter.notifyDataSetChanged()
    }

    /**
     * Given to the adapter as its fifth callback, it shows the no-tickets dialog.
     */
    internal fun onEmptyTripClickListener() {
        showDialog(getString(R.string.no_tickets), null)
    }
}
