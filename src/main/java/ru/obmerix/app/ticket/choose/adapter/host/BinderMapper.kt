package ru.obmerix.app.ticket.choose.adapter.host

import androidx.recyclerview.widget.RecyclerView

import k4.a_2

import ru.obmerix.app.ticket.choose.model.NestedItem

interface BinderMapper {
    val nestedDataBinders: Map<String, a_2<RecyclerView.ViewHolder, NestedItem>>

    /**
     * Takes both the item and its position, so the binder choice may depend on either.
     */
    fun getNestedDataBinder(data: NestedItem, position: Int): a_2<RecyclerView.ViewHolder, NestedItem>
}
