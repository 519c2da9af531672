package ru.obmerix.app.view.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical spacing for a list, all values in dp: paddingDp above the first item, spaceDp above
 * every other item, bottomSpace below every item but the last, and lastItemSpace below the last.
 */
class VerticalSpaceItemDecoration(
    resources: Resources,
    spaceDp: Int,
    paddingDp: Int = spaceDp,
    bottomSpace: Int = spaceDp,
    lastItemSpace: Int = spaceDp
) : RecyclerView.ItemDecoration() {

    private val space = resources.px(spaceDp)
    private val padding = resources.px(paddingDp)
    private val bottom = resources.px(bottomSpace)
    private val lastBottom = resources.px(lastItemSpace)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = position == state.itemCount - 1
        outRect.top = if (position == 0) padding else space
        outRect.bottom = if (last) lastBottom else bottom
    }

    private fun Resources.px(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()
}
