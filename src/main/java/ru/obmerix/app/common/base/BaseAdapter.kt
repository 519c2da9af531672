/*
 * Adapter that gives DataBindAdapter each position's model from the list and reports a single view
 * type for every row.
 */
package ru.obmerix.app.common.base

import androidx.recyclerview.widget.RecyclerView
import binder.DataBindAdapter

class BaseAdapter<M>(val items: ArrayList<M>) : DataBindAdapter<RecyclerView.ViewHolder, M>() {

	override fun getModel(position: Int) = items[position]

	override fun getItemCount() = items.size

	override fun getItemViewType(position: Int): Int {
		return 0
	}

}
