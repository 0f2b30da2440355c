/*
 * A collapsible single-choice filter: a header row with icon, title and current value sits above a
 * list of choices that stays hidden until the view is clicked. populate fills the header and adds
 * one row per item, with thin separators between rows. Tapping a row goes through selectItem,
 * which toggles the choice, bolds the matching row, reports it to onSelectedFilterItem and then
 * collapses the list. toggleExpanded shows or hides the list and switches the header between fully
 * rounded and top-only rounded corners so header and list read as one shape. setSelectedId sets
 * the value from outside without the callback and always collapses.
 */
package com.solnotor.lorlalia.vod.features.vod.filter.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorImageView
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout
import com.solnotor.sdk.theme.widget.SolnotorTextView
import com.solnotor.sdk.theme.widget.SolnotorView
import filter.FilterItem
import utils.ViewUtils

class FilterListView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SolnotorLinearLayout(context, attrs, defStyleAttr) {
  /**
   * Always visible; its corner rounding is reapplied on every expand and collapse
   */
  private val headerLayout = SolnotorLinearLayout(context)
  private val titleView = SolnotorTextView(context)
  private val valueView = SolnotorTextView(context)
  private val iconView = SolnotorImageView(context)
  /**
   * Holds item rows and separators and starts hidden, so the view opens collapsed
   */
  private val itemsContainer = SolnotorLinearLayout(context)
  private val theme = SolnotorTheme.getInstance(context)
  /**
   * Kept only so setSelectedId can turn an id into its item
   */
  private var filterItems: List<FilterItem> = emptyList()

  var filterId: String = ""

  var onSelectedFilterItem: ((filterId: String, item: FilterItem?) -> Unit)? = null
  var filterSelected: FilterItem? = null
    private set

  init {
    orientation = VERTICAL
    val iconSize = resources.getDimensionPixelSize(R.dimen.icon_size_24dp)
    headerLayout.apply {
      theme.applyBackground(this)
      theme.applyCornerRadius(this, theme.cornerRadius())
      orientation = HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      val p = resources.getDimensionPixelSize(R.dimen.element_spacing)
      setPadding(p, p, p, p)
    }

    // The icon is a fixed square at the 24dp icon size, with a small gap before the title
    headerLayout.addView(iconView, LayoutParams(iconSize, iconSize).apply {
      marginEnd = resources.getDimensionPixelSize(R.dimen.element_spacing_8dp)
    })
    headerLayout.addView(titleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    // Takes the remaining width and aligns its text to the end, so the chosen value sits at the
    // header's right edge
    headerLayout.addView(valueView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    addView(headerLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    itemsContainer.apply {
      orientation = VERTICAL
      ViewUtils.hide(this)
      theme.applyBackground(this)
      theme.applyCornerRadius(this, theme.cornerRadius())
    }
    addView(itemsContainer, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    theme.applyTextColor(titleView)
    theme.applyTextStyle(titleView, SolnotorStyle.Style.Standard)
    theme.applyTextColor(valueView)
    theme.applyTextStyle(valueView, SolnotorStyle.Style.StandardBold)
    valueView.gravity = Gravity.END
    theme.applyIconTint(iconView)

    // Header clicks fall through to this listener and open or close the list; item rows handle
    // their own clicks
    setOnClickListener {
      toggleExpanded()
    }
  }

  /**
   * Reselecting the current item clears it. Rows are matched by their text rather than id, so two
   * items with the same value text are both bolded. Only TextView children are restyled, which
   * skips the separators
   */
  private fun selectItem(i: FilterItem) {
    if (filterSelected?.id == i.id) {
      valueView.text = ""
      filterSelected = null
      onSelectedFilterItem?.invoke(filterId, null)
      itemsContainer.children.forEach { item ->
        if (item is TextView) {
          theme.applyTextStyle(item, SolnotorStyle.Style.Standard)
        }
      }
    } else {
      valueView.text = i.value
      filterSelected = i
      onSelectedFilterItem?.invoke(filterId, i)
      itemsContainer.children.forEach { item ->
        if (item is TextView) {
          if (item.text == i.value)
            theme.applyTextStyle(item, SolnotorStyle.Style.StandardBold)
          else
            theme.applyTextStyle(item, SolnotorStyle.Style.Standard)
        }
      }
    }

    // A row can only be tapped while the list is open, so this toggle closes it
    toggleExpanded()
  }

  fun toggleExpanded() {
    if (itemsContainer.isVisible) {
      ViewUtils.hide(itemsContainer)
      // When the list is collapsed, the header gets all four corners rounded again
      theme.applyCornerRadius(headerLayout, theme.cornerRadius())
    } else {
      ViewUtils.show(itemsContainer)
      // While the list is open only the header's top corners stay rounded
      theme.applyCornerRadii(headerLayout, theme.cornerRadius(), theme.cornerRadius(), 0f, 0f)
    }
  }

  /**
   * Rebuilds only the rows; filterSelected and the header value are left as they were, and every
   * new row starts in the Standard style even if it matches the current choice
   */
  fun populate(filterId: String, titleRes: Int, iconRes: Int, items: List<FilterItem>) {
    this.filterId = filterId
    this.filterItems = items
    titleView.setText(titleRes)
    iconView.setImageResource(iconRes)
    itemsContainer.removeAllViews()

    Color.parseColor("#4051465a")

    items.forEachIndexed { index, item ->
      val v = SolnotorTextView(context).apply {
        theme.applyBackground(this)
        theme.applyTextColor(this)
        theme.applyTextStyle(this, SolnotorStyle.Style.Standard)
        text = item.value
        val p = resources.getDimensionPixelSize(R.dimen.element_spacing)
        setPadding(p, p, p, p)
        setOnClickListener {
          selectItem(item)
        }
      }
      itemsContainer.addView(v, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

      // Separators go only between rows: with three items, separators follow rows 0 and 1, and row
      // 2 gets the rounded bottom instead
      if (index < items.size - 1) {
        val separator = SolnotorView(context)
        // View.setForeground exists only from API 23, so on older devices the separator is an
        // uncoloured 1dp gap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          val colorValue = ViewUtils.getColor(separator, R.color.action_colour)
          separator.foreground = ColorDrawable(colorValue)
        }
        itemsContainer.addView(
          separator, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this, 1)).apply {
            marginStart = resources.getDimensionPixelSize(R.dimen.element_spacing)
            marginEnd = resources.getDimensionPixelSize(R.dimen.element_spacing)
          })
      } else {
        // The last item rounds the bottom corners of the open list
        theme.applyCornerRadii(v, 0f, 0f, theme.cornerRadius(), theme.cornerRadius())
      }
    }
  }

  fun setSelectedId(id: String?) {
    // A null or blank id clears the header value; the callback is never called here
    if (id.isNullOrBlank()) {
      valueView.text = ""
      filterSelected = null
    } else {
      val item = filterItems.firstOrNull { it.id == id }
      // An unknown id leaves the previous selection and value in place
      if (item != null) {
        valueView.text = item.value
        filterSelected = item
      }
    }

    // Whatever the id, the list ends collapsed with the header fully rounded; row bold styles are
    // not updated here
    ViewUtils.hide(itemsContainer)
    theme.applyCornerRadius(headerLayout, theme.cornerRadius())
  }
}
