/*
 * Shows one tariff with a counter whose value lives only in the countView text. bind must run
 * first, because it sets the tariff, the minimum and maximum, and the button handlers. Plus and
 * minus change the count by one within that range and then call tariffChangeListener with no
 * arguments, so the listener has to read count and ticketMenu itself. updateState enables the
 * buttons, dims disabled ones to half opacity, and lets setLimit block plus whatever the count is.
 */
package ru.obmerix.app.ticket.choose.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import ru.obmerix.app.R
import ru.obmerix.app.ticket.choose.model.TicketMenu

class SingleTariffView(
    context: Context,
    attrs: AttributeSet?,
    val tariffChangeListener: () -> Unit
) : LinearLayout(context, attrs) {

    private var minTickets = 0
    private var maxTickets = 0

    private var limit = false

    init {
        inflate(context, R.layout.view_single_tariff, this)
    }

    private lateinit var menuItem: TicketMenu

    fun setMaxTickets(maxTickets: Int) {
        this.maxTickets = maxTickets
        // Lowers a displayed count that is above the new maximum. For example, 5 with a maximum of
        // 3 becomes 3.
        if (findViewById<TextView>(R.id.countView).text.toString().toInt() > maxTickets)
            findViewById<TextView>(R.id.countView).text = maxTickets.toString()
        updateState()
    }

    fun setLimit(limit: Boolean) {
        this.limit = limit
        updateState()
    }

    /**
     * Parsed from the countView text on each read.
     */
    val count: Int
        get() = findViewById<TextView>(R.id.countView).text.toString().toInt()

    /**
     * Only valid after bind has set menuItem.
     */
    val ticketMenu: TicketMenu
        get() = menuItem

    fun bind(
        menuItem: TicketMenu, separator: Boolean, count: Int,
        minTickets: Int, maxTickets: Int
    ) {
        this.menuItem = menuItem
        this.minTickets = minTickets
        this.maxTickets = maxTickets
        findViewById<TextView>(R.id.titleView).text = menuItem.title
        findViewById<TextView>(R.id.countView).text = count.toString()
        findViewById<TextView>(R.id.priceView).text = menuItem.price!!.toString() + context.getString(R.string.rub)
        findViewById<TextView>(R.id.descriptionView).text = menuItem.description
        findViewById<View>(R.id.separatorView).visibility = if (separator) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.plusButton).setOnClickListener { updateCount(menuItem, 1) }
        findViewById<ImageButton>(R.id.minusButton).setOnClickListener { updateCount(menuItem, -1) }
        updateState()
    }

    private fun updateCount(menu: TicketMenu, value: Int) {
        val newValue = findViewById<TextView>(R.id.countView).text.toString().toInt() + value
        // Changes outside the range are ignored, and the listener fires only when a change is
        // accepted. For example, with a minimum of 0 and a maximum of 2, pressing plus at 2
        // changes nothing.
        if (newValue <= maxTickets && minTickets <= newValue) {
            findViewById<TextView>(R.id.countView).text = newValue.toString()
            tariffChangeListener()
        }
    }

    private fun updateState() {
        val count = findViewById<TextView>(R.id.countView).text.toString().toInt()
        // Plus stays enabled only below the maximum and when limit is off. Minus stays enabled
        // only above the minimum.
        findViewById<ImageButton>(R.id.plusButton).isEnabled = count < maxTickets && !limit
        findViewById<ImageButton>(R.id.minusButton).isEnabled = count > minTickets
        findViewById<ImageButton>(R.id.plusButton).alpha =
            if (findViewById<ImageButton>(R.id.plusButton).isEnabled) 1f else 0.5f
        findViewById<ImageButton>(R.id.minusButton).alpha =
            if (findViewById<ImageButton>(R.id.minusButton).isEnabled) 1f else 0.5f
    }
}
