/*
 * Abstract base for binders that put NestedItem data into RecyclerView view holders. It adds no
 * code of its own, so each subclass must supply the two methods below and every
 * SectionPositionHolder method.
 */
package ru.obmerix.app.ticket.choose.adapter.nested;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binder.DataBinder;

import ru.obmerix.app.ticket.choose.model.NestedItem;

public abstract class BaseNestedBinder implements DataBinder<RecyclerView.ViewHolder, NestedItem>, SectionPositionHolder {

    @Override
    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, NestedItem data, int position);

    @Override
    public abstract RecyclerView.ViewHolder newViewHolder(ViewGroup parent);
}
