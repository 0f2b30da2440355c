/*
 * Shows one category as a small horizontal row: an icon sized with toPx(26) in both directions,
 * followed by a single-line title with an 8 margin before it. The init block builds both child
 * views once, and setCategory then fills them according to the category type. For Equipment it
 * appends to whatever the title already holds, so repeated calls on the same view accumulate names
 * instead of replacing them.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import app.events.model.Category
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorImageView
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout
import com.solnotor.sdk.theme.widget.SolnotorTextView
import com.solnotor.sdk.theme.applyType
import com.solnotor.sdk.theme.setStyle
import utils.toPx

class CategoryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SolnotorLinearLayout(context, attrs, defStyleAttr) {

    private val icon = SolnotorImageView(context)
    private val title = SolnotorTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(
            icon,
            LayoutParams(toPx(this, 26), toPx(this, 26))
        )
        icon.applyType(SolnotorTheme.Type.Icon)
        title.setStyle(SolnotorStyle.Style.Standard, resources.getDimensionPixelSize(R.dimen.text_size_11sp))
        addView(
            title,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = toPx(this@CategoryItemView, 8)
            }
        )
        title.applyType(SolnotorTheme.Type.Title)
        title.maxLines = 1
    }

    fun setCategory(category: Category) {
        // Only four type strings are matched, compared exactly. Any other type leaves both the
        // title and the icon as they were, because there is no else branch.
        when(category.type) {
            "Expertise" -> {
                title.text = category.name
                icon.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_level_high)
            }
            "Music" -> {
                title.text = category.name
                icon.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_music)
            }
            "Duration" -> {
                // Duration names are passed as the argument of the format_min string rather than
                // shown raw, unlike the other types.
                title.text = context.getString(R.string.format_min, category.name)
                icon.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_time)
            }
            "Equipment" -> {
                // Joins names with a middle dot. An empty title plus Dumbbells gives Dumbbells,
                // and a second call with Mat gives Dumbbells · Mat. A blank title, including one
                // of only whitespace, is replaced rather than joined.
                title.text = title.text.toString().let { if(it.isBlank()) category.name else "$it · ${category.name}" }
                icon.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_equipment)
            }
        }
    }

}
