/*
 * Extension functions on Realm that store order-history sections and read them back, split by trip
 * date around the start of today. getOrders computes local midnight and hands it to
 * getActiveOrders (today or later, earliest first) or getOutdatedOrders (earlier trips, newest
 * first). Both functions attach a change listener that forwards live updates to onChange, and both
 * call onChange once right away with the current results. No listener added here is removed by
 * these functions.
 */
package ru.obmerix.app.history.service.realm

import android.util.Log
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.Sort
import java.util.Calendar
import ru.obmerix.app.history.model.OrderHistorySection

/**
 * The write runs in a blocking transaction, and insertOrUpdate overwrites sections that already
 * have a matching primary key instead of duplicating them.
 */
fun Realm.saveOrders(orders: List<OrderHistorySection>) {
    executeTransaction {
        insertOrUpdate(orders)
    }
}

/**
 * For example, at 15:42 local time dateInMillis is the epoch millis of 00:00:00.000 today in the
 * default time zone, so a trip at 09:00 today still counts as active.
 */
fun Realm.getOrders(active: Boolean, onChange: ((OrderedRealmCollection<OrderHistorySection>) -> Unit)? = null): OrderedRealmCollection<OrderHistorySection> {
    // Start of the current day
    val calen = Calendar.getInstance()
    calen.set(Calendar.HOUR_OF_DAY, 0)
    calen.set(Calendar.MINUTE, 0)
    calen.set(Calendar.SECOND, 0)
    calen.set(Calendar.MILLISECOND, 0)

    val dateInMillis = calen.timeInMillis

    return if (active) getActiveOrders(dateInMillis, onChange) else getOutdatedOrders(dateInMillis, onChange)
}

fun Realm.getActiveOrders(date: Long, onChange: ((OrderedRealmCollection<OrderHistorySection>) -> Unit)?): OrderedRealmCollection<OrderHistorySection> {

        // greaterThanOrEqualTo includes a trip at exactly midnight. Together with lessThan in
        // getOutdatedOrders, this puts every section in exactly one of the two lists for the same
        // date.
        return this.where(OrderHistorySection::class.java)
            .greaterThanOrEqualTo("tripDateLong", date)
            .findAll()
            .sort("tripDateLong", Sort.ASCENDING)
            .apply {
                Log.d("RealmServer", "getActiveOrders, orders count: ${this.size}")

                // The listener is registered even when onChange is null, in which case updates are
                // ignored.
                addChangeListener { orders ->
                    onChange?.let {
                        it(orders)
                    }
                }
                onChange?.let {
                    it(this)
                }
            }
}

/**
 * Results are newest first. onChange runs as for getActiveOrders.
 */
fun Realm.getOutdatedOrders(date: Long, onChange: ((OrderedRealmCollection<OrderHistorySection>) -> Unit)?): OrderedRealmCollection<OrderHistorySection> {
    val result = this.where(OrderHistorySection::class.java)
        .lessThan("tripDateLong", date)
        .findAll()
        .sort("tripDateLong", Sort.DESCENDING)

    Log.d("RealmServer", "getOutdatedOrders, orders count: ${result.size}")

    result.addChangeListener { orders -> onChange?.let { it(orders) } }
    onChange?.let { it(result) }
    return result
}
