package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Space around list rows: [space] pixels, horizontally (start/end) when [horizontal], vertically (below) when
 * [vertical]; limited to the first or the last row when asked.
 */
open class SpacingDecoration(private val space: Int, private val horizontal: Boolean, private val vertical: Boolean) :
    RecyclerView.ItemDecoration() {
    private var firstOnly = false
    private var lastOnly = false

    fun withFirstItem(value: Boolean) = apply { firstOnly = value }
    fun withLastItem(value: Boolean) = apply { lastOnly = value }
    fun withFirst(value: Boolean) = withFirstItem(value)
    fun withLast(value: Boolean) = withLastItem(value)
    fun firstItemOnly(value: Boolean) = withFirstItem(value)
    fun lastItemOnly(value: Boolean) = withLastItem(value)
    fun includeEdge(value: Boolean) = this

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (firstOnly && position != 0) return
        if (lastOnly && position != count - 1) return
        if (horizontal) {
            if (firstOnly) outRect.left = space else outRect.right = space
        }
        if (vertical) {
            if (lastOnly || !firstOnly) outRect.bottom = space else outRect.top = space
        }
    }
}

class SpaceSnapping(space: Int, horizontal: Boolean, vertical: Boolean) : SpacingDecoration(space, horizontal, vertical)
class SpaceItemDecoration(space: Int, horizontal: Boolean, vertical: Boolean) : SpacingDecoration(space, horizontal, vertical)
class HorizontalSpacingDecoration(space: Int, start: Boolean, end: Boolean) : SpacingDecoration(space, true, false)
class VerticalSpacingDecoration(space: Int, top: Boolean, bottom: Boolean) : SpacingDecoration(space, false, true)

/** Even gaps between the cells of a grid, with its own start and end margins. */
class GridSpacingDecoration(
    private val spacing: Int, private val includeEdge: Boolean, private val start: Int, private val end: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = parent.getChildAdapterPosition(view) % columns
        outRect.left = if (column == 0) start else spacing / 2
        outRect.right = if (column == columns - 1) end else spacing / 2
        outRect.bottom = spacing
    }
}
