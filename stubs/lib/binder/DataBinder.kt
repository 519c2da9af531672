// Stand-in for the recycler "binder" adapter library (binder.DataBinder): creates and binds the
// view holders of one view type of a DataBindAdapter.
package binder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface DataBinder<VH : RecyclerView.ViewHolder, M> {

    fun newViewHolder(parent: ViewGroup): VH

    fun bindViewHolder(holder: VH, model: M, position: Int)
}
