/*
 * Shows a language row: a language icon on the left and, beside it, a vertical text column with a
 * title and a subtitle. The constructor builds and themes the row and fills both text lines with
 * the same string resource. setSupportedLanguage then replaces only the title with the uppercased
 * language codes, leaving the subtitle as set at construction.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorImageView
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout
import com.solnotor.sdk.theme.widget.SolnotorTextView
import utils.dpToPx
import com.solnotor.sdk.theme.applyThemeType
import com.solnotor.sdk.theme.setTextStyle
import java.util.Locale

class SupportedLanguageItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SolnotorLinearLayout(context, attrs, defStyleAttr) {

    private val iconView = SolnotorImageView(context)
    private val titleView = SolnotorTextView(context)
    private val subtitleView = SolnotorTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // The icon is a fixed 26 dp square.
        val iconSize = dpToPx(26)
        addView(iconView, LayoutParams(iconSize, iconSize))
        iconView.applyThemeType(SolnotorTheme.Type.Icon)
        iconView.setImageResource(R.drawable.ic_revo_filter_language)

        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        addView(contentView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Inside apply the receiver is the LayoutParams, so the labelled this selects the
            // view's dpToPx for the 8 dp gap between the icon and the text.
            marginStart = this@SupportedLanguageItemView.dpToPx(8)
        })

        contentView.addView(titleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        titleView.setTextStyle(
            SolnotorStyle.Style.Standard,
            resources.getDimensionPixelSize(com.solnotor.lorlalia.fninefitnesstraining.R.dimen.text_size_11sp)
        )
        titleView.applyThemeType(SolnotorTheme.Type.Title)
        titleView.maxLines = 1
        titleView.setText(com.solnotor.lorlalia.fninefitnesstraining.R.string.vod_supported_anguages)

        contentView.addView(subtitleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        subtitleView.setTextStyle(
            SolnotorStyle.Style.Tiny,
            resources.getDimensionPixelSize(com.solnotor.lorlalia.fninefitnesstraining.R.dimen.text_size_11sp)
        )
        subtitleView.applyThemeType(SolnotorTheme.Type.Subtitle)
        subtitleView.setText(com.solnotor.lorlalia.fninefitnesstraining.R.string.vod_supported_anguages)
        subtitleView.maxLines = 1
    }

    fun setSupportedLanguage(languages: List<String>) {

        // Each entry is parsed as a BCP 47 language tag, and only the language subtag is kept
        // below, so region or script parts are dropped.
        val listLocale = languages.map { language ->
            Locale.forLanguageTag(language)
        }

        // For example, ["en-US", "pt-BR", "de"] gives "EN · PT · DE", while an empty list gives an
        // empty title.
        val toUppercaseList = listLocale.joinToString(separator = " · ") { item ->
            // Uppercasing uses locale-neutral case rules so codes stay ASCII in every display locale.
            item.language.uppercase(Locale.ROOT)
        }

        titleView.text = toUppercaseList
    }
}
