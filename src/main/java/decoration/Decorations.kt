/*
 * Item decorations whose getItemOffsets tells RecyclerView how much space to add around each row
 * or grid cell. SpacingDecoration gives one fixed gap per row, and its chained setters can limit
 * that gap to the first or last row. Four subclasses build it with given or fixed flags. The grid
 * and list decorations below work out each gap from the row's adapter position and the column it
 * falls in.
 */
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
    /** [spacing] pixels between rows: horizontally when [addHorizontal], else vertically. */
    constructor(spacing: Int, includeEdge: Boolean, addHorizontal: Boolean, addVertical: Boolean = !addHorizontal) :
        this(spacing, addHorizontal, addVertical)

    /**
     * These flags are set through the chained setters below, each of which returns this
     * decoration. With both flags set, only a single-row list gets an offset, since row 0 must
     * then also be the last row.
     */
    private var firstOnly = false
    private var lastOnly = false

    fun withFirstItem(value: Boolean) = apply { firstOnly = value }
    fun withLastItem(value: Boolean) = apply { lastOnly = value }
    fun withFirst(value: Boolean) = withFirstItem(value)
    fun withLast(value: Boolean) = withLastItem(value)
    fun firstItemOnly(value: Boolean) = withFirstItem(value)
    fun lastItemOnly(value: Boolean) = withLastItem(value)
    fun includeEdge(value: Boolean) = this
    fun setIncludeEdge(value: Boolean) = this
    fun includeEdges(value: Boolean) = this
    fun setIncludeEdges(value: Boolean) = this
    fun setLast(value: Boolean) = withLastItem(value)
    fun setOnlyFirst(value: Boolean) = withFirstItem(value)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (firstOnly && position != 0) return
        if (lastOnly && position != count - 1) return
        if (horizontal) {
            // The first-row-only case puts the gap on the row's left; every other case puts it on
            // the right. For example, with space 8 and no flags, each row gets 8 px on its right.
            if (firstOnly) outRect.left = space else outRect.right = space
        }
        if (vertical) {
            // The gap goes below the row unless only the first row is chosen; that row gets it
            // above instead. For example, space 8 with withFirstItem(true) gives row 0 a top
            // offset of 8.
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
        // Any layout manager other than GridLayoutManager counts as one column. In that case every
        // cell is both first and last, so it gets both start and end.
        val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = parent.getChildAdapterPosition(view) % columns
        // Half the gap on each inner side adds up to one full gap between neighbours. For example,
        // with 3 columns, spacing 16, start 24 and end 24, the columns get left/right offsets of
        // 24/8, 8/8 and 8/24.
        outRect.left = if (column == 0) start else spacing / 2
        outRect.right = if (column == columns - 1) end else spacing / 2
        outRect.bottom = spacing
    }
}

/**
 * Space between the rows of a horizontal list: before each row when [includeStart] (else between rows only),
 * and after the last one when [includeEnd].
 */
class ItemSpacingDecoration(private val space: Int, private val includeStart: Boolean, private val includeEnd: Boolean) :
    RecyclerView.ItemDecoration() {
    private var includeEdge = false
    fun setIncludeEdge(value: Boolean) = apply { includeEdge = value }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // For example, 3 rows with space 8, includeStart false and includeEnd true get left
        // offsets of 0, 8 and 8, and only the last row gets a right offset of 8.
        if (includeStart || position > 0) outRect.left = space
        if (includeEnd && position == count - 1) outRect.right = space
    }
}

/** Even gaps between the cells of a grid of [spanCount] columns; at the outer edges too when [includeEdge]. */
class GridSpacingItemDecoration(
    private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val includeTop: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // spanCount must be above zero. Integer division splits the gap so that neighbouring
            // sides always sum to spacing. For example, spanCount 3 and spacing 12 give left/right
            // offsets of 12/4, 8/8 and 4/12.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (includeTop && position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // This is the same split without outer edges: spanCount 3 and spacing 12 give 0/8, 4/4
            // and 8/0. Top space goes on every row except the first.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
