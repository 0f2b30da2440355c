/*
 * Adds a gap after each item: below it in a vertical LinearLayoutManager, and to its right with
 * any other layout manager.
 */
package ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacing] pixels after every item but the last one. */
class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Items without an adapter position and the last item get no gap. With 5 items, positions
        // 0 to 3 get spacing; an empty adapter gives last = -1.
        if (position == RecyclerView.NO_POSITION || position >= last) return
        val vertical = (parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (vertical) outRect.bottom = spacing else outRect.right = spacing
    }
}
