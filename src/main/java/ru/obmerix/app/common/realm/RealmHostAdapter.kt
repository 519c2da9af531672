/*
 * Turns each item's sectionType into an integer view type through its hashCode, so a binder
 * registered here under a type string is chosen for items whose sectionType hashes the same way,
 * and items come straight from the auto-updating Realm collection.
 */
package ru.obmerix.app.common.realm

import androidx.recyclerview.widget.RecyclerView
import binder.DataBinder
import io.realm.OrderedRealmCollection
import io.realm.RealmModel
import ru.obmerix.app.ticket.choose.model.SectionItem

abstract class RealmHostAdapter<T>(data: OrderedRealmCollection<T>) :
    RealmDataBinderAdapter<T, RecyclerView.ViewHolder>(data, true) where T : RealmModel, T : SectionItem {

    override fun getItemViewType(position: Int): Int {
        // A missing item or a null sectionType throws here rather than yielding a view type.
        return getModel(position)?.sectionType?.hashCode()
            ?: throw IllegalStateException("TicketSection type must not be null in: ${getModel(position)}!")
    }

    fun setDataBinder(type: String, dataBinder: DataBinder<RecyclerView.ViewHolder, in T>) {
        super.setDataBinder(type.hashCode(), dataBinder)
    }

    override fun getModel(position: Int): T? {
        return getItem(position)
    }
}
