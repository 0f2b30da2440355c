/*
 * Shows filter choices as a three-column grid of tappable text cells, with at most one cell
 * highlighted at a time. populate rebuilds every cell from a list and drops any selection. A tap
 * goes through toggleItem, which either clears the current choice or moves the highlight, then
 * reports the filter id and the item (or null) to onSelectedFilterItem. setSelectedId changes the
 * selection from outside without calling the callback. filterSelected and selectedView are updated
 * together so the highlighted cell matches the selected item.
 */
package com.solnotor.lorlalia.vod.features.vod.filter.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorTextView
import filter.FilterItem

class FilterGridView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {
  private val theme = SolnotorTheme.getInstance(context)

  /**
   * Cells keyed by item id; if an id appears twice, only the last cell is kept and setSelectedId
   * highlights that one
   */
  private val itemViews = mutableMapOf<String, SolnotorTextView>()
  private var filterItems: List<FilterItem> = emptyList()
  /**
   * Kept so the old highlight can be restyled directly instead of scanning every cell
   */
  private var selectedView: SolnotorTextView? = null

  var filterSelected: FilterItem? = null
    private set

  /**
   * Handed back unchanged as the callback's first argument so one listener can tell grids apart;
   * populate overwrites it
   */
  var filterId: String = ""

  var onSelectedFilterItem: ((filterId: String, item: FilterItem?) -> Unit)? = null

  init {
    alignmentMode = ALIGN_MARGINS
    useDefaultMargins = true
    columnCount = 3
    orientation = HORIZONTAL
  }

  /**
   * Items are compared by id, so tapping the selected item again clears it; tapping another
   * unstyles the old cell before styling the new one
   */
  private fun toggleItem(tv: SolnotorTextView, i: FilterItem) {
    if (filterSelected?.id == i.id) {
      applyUnselectedStyle(tv)
      filterSelected = null
      selectedView = null
      onSelectedFilterItem?.invoke(filterId, null)
    } else {
      selectedView?.let { applyUnselectedStyle(it) }
      applySelectedStyle(tv)
      filterSelected = i
      selectedView = tv
      onSelectedFilterItem?.invoke(filterId, i)
    }
  }

  private fun applyUnselectedStyle(tv: SolnotorTextView) {
    theme.applyTextStyle(tv, SolnotorStyle.Style.Standard)
    theme.applyUnselectedBackground(tv)
    theme.applyUnselectedTextColor(tv)
  }

  private fun applySelectedStyle(tv: SolnotorTextView) {
    theme.applyTextStyle(tv, SolnotorStyle.Style.StandardBold)
    theme.applySelectedBackground(tv)
    theme.applySelectedTextColor(tv)
  }

  /**
   * Replaces all cells and clears the selection without calling the callback; an empty list leaves
   * an empty grid
   */
  fun populate(filterId: String, items: List<FilterItem>) {
    filterItems = items
    val p = resources.getDimensionPixelSize(R.dimen.element_spacing)
    this.filterId = filterId
    removeAllViews()
    itemViews.clear()
    filterSelected = null
    selectedView = null
    items.forEach { item ->
      val tv = SolnotorTextView(context).apply {
        text = item.value
        setPadding(p, p, p, p)
        // The listener captures both this cell and its item, so a tap needs no lookup in itemViews
        setOnClickListener { toggleItem(this, item) }
        applyUnselectedStyle(this)
        theme.applyCornerRadius(this, theme.cornerRadius())
      }
      addView(tv)
      itemViews[item.id] = tv
    }
  }

  fun setSelectedId(id: String?) {
    // A null or blank id clears the highlight without notifying the listener
    if (id.isNullOrBlank()) {
      selectedView?.let { applyUnselectedStyle(it) }
      filterSelected = null
      this.selectedView = null
      return
    }

    // An id not among the current items returns here and keeps the existing selection
    val item = filterItems.firstOrNull { it.id == id } ?: return
    val view = itemViews[id]
    if (view != null) {
      selectedView?.let { applyUnselectedStyle(it) }
      selectedView = view
      applySelectedStyle(view)
    }
    // Set even when no cell exists for the id, in which case the old highlight stays
    filterSelected = item
  }
}
