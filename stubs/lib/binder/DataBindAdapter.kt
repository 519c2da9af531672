// Stand-in for the recycler "binder" adapter library (binder.DataBindAdapter): a RecyclerView
// adapter whose view types map to DataBinders that create and bind the view holders.
package binder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class DataBindAdapter<VH : RecyclerView.ViewHolder, M> : RecyclerView.Adapter<VH>() {

    private val dataBinders = mutableMapOf<Int, DataBinder<VH, in M>>()

    abstract fun getModel(position: Int): M

    /** Registers (or replaces) the binder of a view type. */
    fun setDataBinder(viewType: Int, binder: DataBinder<VH, in M>) {
        dataBinders[viewType] = binder
    }

    private fun getDataBinder(viewType: Int): DataBinder<VH, in M> =
        dataBinders[viewType] ?: throw IllegalArgumentException("No DataBinder for viewType $viewType")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        getDataBinder(viewType).newViewHolder(parent)

    override fun onBindViewHolder(holder: VH, position: Int) {
        getDataBinder(holder.itemViewType).bindViewHolder(holder, getModel(position), position)
    }
}
