package ru.obmerix.app.ticket.choose.adapter.host;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import binder.DataBinder;

import ru.obmerix.app.ticket.choose.model.NestedItem;

public interface BinderMapper {
    Map<String, DataBinder<RecyclerView.ViewHolder, NestedItem>> getNestedDataBinders();

    /**
     * Takes both the item and its position, so the binder choice may depend on either.
     */
    DataBinder<RecyclerView.ViewHolder, NestedItem> getNestedDataBinder(NestedItem data, int position);
}
