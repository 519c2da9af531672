package ru.obmerix.app.ticket.choose.adapter.nested;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import k4.a_2;

import ru.obmerix.app.ticket.choose.model.NestedItem;

/**
 * Concrete subclasses must supply view creation and binding, and also the section position
 * accessors left unimplemented here.
 */
public abstract class BaseNestedBinder implements a_2<RecyclerView.ViewHolder, NestedItem>, SectionPositionHolder {

    @Override
    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, NestedItem data, int position);

    @Override
    public abstract RecyclerView.ViewHolder newViewHolder(ViewGroup parent);
}
