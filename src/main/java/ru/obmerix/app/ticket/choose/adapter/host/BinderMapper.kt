/*
 * Picks, for a nested item at a given position, the DataBinder that creates and binds its view
 * holder.
 */
package ru.obmerix.app.ticket.choose.adapter.host

import androidx.recyclerview.widget.RecyclerView

import binder.DataBinder

import ru.obmerix.app.ticket.choose.model.NestedItem

interface BinderMapper {
    val nestedDataBinders: Map<String, DataBinder<RecyclerView.ViewHolder, NestedItem>>

    fun getNestedDataBinder(data: NestedItem, position: Int): DataBinder<RecyclerView.ViewHolder, NestedItem>
}
