/*
 * Draws an expertise indicator: three small themed icons in a row, then a one-line label. The
 * constructor builds and themes all four children once. Callers then pass either raw id and name
 * strings to showLevel, or a Category to setLevel, which checks the category type and forwards its
 * id and name. showLevel sets the label text and picks filled or outline circles, so the number of
 * filled icons reflects the level.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorImageView
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout
import com.solnotor.sdk.theme.widget.SolnotorTextView
import app.events.model.Category
import utils.dpToPx
import com.solnotor.sdk.theme.applyThemeType
import com.solnotor.sdk.theme.setTextStyle

class LevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SolnotorLinearLayout(context, attrs, defStyleAttr) {

    private val iconFirst = SolnotorImageView(context)
    private val iconSecond = SolnotorImageView(context)
    private val iconThird = SolnotorImageView(context)
    private val levelLabel = SolnotorTextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        iconFirst.applyThemeType(SolnotorTheme.Type.ItemIcon)
        iconSecond.applyThemeType(SolnotorTheme.Type.ItemIcon)
        iconThird.applyThemeType(SolnotorTheme.Type.ItemIcon)

        // Icons are square, 6 dp per side, with a 4 dp gap after each one.
        val iconSize = dpToPx(context, 6)
        val iconParams = LayoutParams(iconSize, iconSize)
        iconParams.marginEnd = dpToPx(context, 4)
        // Each icon gets its own LayoutParams built from iconParams, so all three start with the
        // same size and end margin without sharing one params object.
        addView(iconFirst, LayoutParams(iconParams))
        addView(iconSecond, LayoutParams(iconParams))
        addView(iconThird, LayoutParams(iconParams))

        levelLabel.applyThemeType(SolnotorTheme.Type.ItemSubtitle)
        levelLabel.setTextStyle(
            SolnotorStyle.Style.Tiny,
            resources.getDimensionPixelSize(com.solnotor.lorlalia.fninefitnesstraining.R.dimen.text_size_11sp)
        )
        levelLabel.maxLines = 1
        val levelLabelParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            // With the third icon's 4 dp end margin, this leaves 8 dp between the icons and the
            // label.
            it.marginStart = dpToPx(context, 4)
        }
        addView(levelLabel, levelLabelParams)
    }

    fun showLevel(levelId: String, levelName: String) {
        // The label always shows levelName as given. An id outside the three cases below matches
        // no branch, so the icons keep whatever images they had before this call.
        levelLabel.text = levelName

        // One, two or three filled circles depending on the expertise level
        when(levelId) {
            "expertise_beginner" -> {
                iconFirst.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_fill)
                iconSecond.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_outline)
                iconThird.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_outline)
            }
            "expertise_intermediate" -> {
                iconFirst.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_fill)
                iconSecond.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_fill)
                iconThird.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_outline)
            }
            "expertise_advanced" -> {
                iconFirst.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_fill)
                iconSecond.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_fill)
                iconThird.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_circle_fill)
            }
        }
    }

    fun setLevel(category: Category) {
        // require throws IllegalArgumentException with this message when the type is anything but
        // exactly "Expertise". The comparison is case-sensitive, so "expertise" fails too.
        require(category.type == "Expertise") {
            "You have passed a wrong category type. Is required Expertise and not ${category.type}"
        }

        // Only the category's id and name are used, and the id must be one of the expertise_
        // strings above to change the icons.
        showLevel(category.id, category.name)
    }
}
