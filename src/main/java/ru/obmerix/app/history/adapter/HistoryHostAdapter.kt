/*
 * Feeds order history sections from an ordered Realm collection into the shared Realm host
 * adapter.
 */
package ru.obmerix.app.history.adapter

import io.realm.OrderedRealmCollection
import ru.obmerix.app.common.realm.RealmHostAdapter
import ru.obmerix.app.history.model.OrderHistorySection

class HistoryHostAdapter(sections: OrderedRealmCollection<OrderHistorySection>) :
    RealmHostAdapter<OrderHistorySection>(sections)
