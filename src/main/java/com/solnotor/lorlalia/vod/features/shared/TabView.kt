/*
 * Builds a single tab header: a one-line themed title stacked above a short divider, centred
 * horizontally. setTitle fills the text from either a string or a string resource id.
 * setTabSelected switches the title between bold and regular standard style, and this class
 * applies no text style until it is first called.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout
import com.solnotor.sdk.theme.widget.SolnotorTextView
import com.solnotor.sdk.theme.widget.SolnotorView
import utils.dpToPx
import com.solnotor.sdk.theme.setupDivider
import com.solnotor.sdk.theme.applyThemeType
import com.solnotor.sdk.theme.setTextStyle

class TabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SolnotorLinearLayout(context, attrs, defStyleAttr) {

    private val titleView = SolnotorTextView(context)
    private val divider = SolnotorView(context)

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        applyThemeType(SolnotorTheme.Type.Background)

        val marginHorizontal = resources.getDimensionPixelSize(R.dimen.element_spacing)

        titleView.applyThemeType(SolnotorTheme.Type.Title)
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        addView(titleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            // The start margin is half the end margin: if element_spacing resolves to 16 px, the
            // title gets 8 px before it and 16 px after it.
            it.marginStart = marginHorizontal / 2
            it.marginEnd = marginHorizontal
        })

        divider.applyThemeType(SolnotorTheme.Type.Icon)
        // The divider is a fixed 50 dp by 1 dp line, spaced below the title by element_spacing_2dp
        // and inset by the full spacing on both sides.
        addView(divider, ViewGroup.MarginLayoutParams(dpToPx(50), dpToPx(1)).also {
            it.marginStart = marginHorizontal
            it.marginEnd = marginHorizontal
            it.topMargin = resources.getDimensionPixelSize(R.dimen.element_spacing_2dp)
        })

        divider.setupDivider()
    }

    fun setTabSelected(isSelected: Boolean) {
        if (isSelected)
            titleView.setTextStyle(SolnotorStyle.Style.StandardBold)
        else
            titleView.setTextStyle(SolnotorStyle.Style.Standard)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setTitle(value: Int) {
        titleView.setText(value)
    }
}
