// Stand-in for the maker's theme SDK (com.solnotor.sdk.theme), which no registry serves: the app's colours
// and text styles applied to views by role.
package com.solnotor.sdk.theme

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class SolnotorTheme private constructor(private val context: Context) {

    /** The role of a view, which sets its colour. */
    enum class Type { Title, Subtitle, Icon, ItemIcon, ItemSubtitle, Background }

    fun primaryColor(): Int = color("colorPrimary", Color.rgb(0x1E, 0x88, 0xE5))

    fun getThemeColor(): Int = primaryColor()

    fun cornerRadius(): Float = 8 * context.resources.displayMetrics.density

    fun colorOf(type: Type): Int = when (type) {
        Type.Title -> Color.rgb(0x21, 0x21, 0x21)
        Type.Subtitle, Type.ItemSubtitle -> Color.rgb(0x75, 0x75, 0x75)
        Type.Icon, Type.ItemIcon -> primaryColor()
        Type.Background -> Color.WHITE
    }

    /** Colours [view] for its role: text colour, icon tint or background. */
    fun applyType(view: View, type: Type) {
        when {
            type == Type.Background -> view.setBackgroundColor(colorOf(type))
            view is TextView -> view.setTextColor(colorOf(type))
            view is ImageView -> view.setColorFilter(colorOf(type))
        }
    }

    /** Sets the typeface of [style] on [view], and its size in pixels when given. */
    fun applyTextStyle(view: TextView, style: SolnotorStyle.Style, sizePx: Int? = null) {
        view.setTypeface(Typeface.DEFAULT, if (style == SolnotorStyle.Style.StandardBold) Typeface.BOLD else Typeface.NORMAL)
        val size = sizePx?.toFloat() ?: (if (style == SolnotorStyle.Style.Tiny) 10f else 14f) * view.resources.displayMetrics.scaledDensity
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /** Rounds [view]'s background by [radius] pixels on every corner. */
    fun applyCornerRadius(view: View, radius: Float) = applyCornerRadii(view, radius, radius, radius, radius)

    /** Rounds [view]'s background: top-left, top-right, bottom-right, bottom-left radii in pixels. */
    fun applyCornerRadii(view: View, topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        val shape = (view.background as? GradientDrawable)?.mutate() as? GradientDrawable
            ?: GradientDrawable().apply { setColor((view.background as? ColorDrawable)?.color ?: Color.TRANSPARENT) }
        shape.cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
        view.background = shape
    }

    /** The light surface colour of cards and panels. */
    fun applyBackground(view: View) = view.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5))

    fun applyTextColor(view: TextView) = view.setTextColor(colorOf(Type.Title))

    fun applyIconTint(view: ImageView) = view.setColorFilter(colorOf(Type.Icon))

    /** A chosen option: the primary colour behind white text. */
    fun applySelectedBackground(view: View) = view.setBackgroundColor(primaryColor())

    fun applySelectedTextColor(view: TextView) = view.setTextColor(Color.WHITE)

    /** An option not chosen: light grey behind dark text. */
    fun applyUnselectedBackground(view: View) = view.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0))

    fun applyUnselectedTextColor(view: TextView) = view.setTextColor(colorOf(Type.Title))

    private fun color(attr: String, default: Int): Int {
        val id = context.resources.getIdentifier(attr, "attr", context.packageName)
        val value = TypedValue()
        return if (id != 0 && context.theme.resolveAttribute(id, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT) value.data else default
    }

    companion object {
        fun getInstance(context: Context) = SolnotorTheme(context)
        fun from(context: Context) = SolnotorTheme(context)
    }
}

/** The text styles of the theme. */
class SolnotorStyle {
    enum class Style { Standard, StandardBold, Tiny }
}

fun View.applyThemeType(type: SolnotorTheme.Type) = SolnotorTheme.from(context).applyType(this, type)

fun View.applyType(type: SolnotorTheme.Type) = applyThemeType(type)

fun TextView.setTextStyle(style: SolnotorStyle.Style, sizePx: Int? = null) = SolnotorTheme.from(context).applyTextStyle(this, style, sizePx)

fun TextView.setStyle(style: SolnotorStyle.Style, sizePx: Int? = null) = setTextStyle(style, sizePx)

/** Marks this view as the chosen one: selected state, and primary colour for text. */
fun View.select() {
    isSelected = true
    (this as? TextView)?.setTextColor(SolnotorTheme.from(context).primaryColor())
}

/** Marks this view as not chosen. */
fun View.deselect() {
    isSelected = false
    (this as? TextView)?.setTextColor(SolnotorTheme.from(context).colorOf(SolnotorTheme.Type.Subtitle))
}

/** Makes this view a thin divider line in the theme's light grey. */
fun View.setupDivider() = setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0))

fun setTextStyle(view: TextView, style: SolnotorStyle.Style) = view.setTextStyle(style)

fun View.applyTextStyle(type: SolnotorTheme.Type) = applyThemeType(type)

fun TextView.setTextType(type: SolnotorTheme.Type) = applyThemeType(type)
