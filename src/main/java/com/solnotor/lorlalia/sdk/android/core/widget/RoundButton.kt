/*
 * An AppCompat button whose look comes from a Customizations holder. The caller fills colours,
 * stroke, radius and text with chained setters and then passes it to setCustomizations, which
 * builds a pressed/normal background drawable and text colour list. showProgress and hideProgress
 * disable and dim the button around a running action, and each of the companion's factories
 * returns a new Customizations.
 */
package com.solnotor.lorlalia.sdk.android.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The SDK's UI-kit button: rounded, with its colours (normal and pressed) set by [Customizations]. */
open class RoundButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * A plain settings holder: nothing is drawn until it reaches setCustomizations, so changes
     * made afterwards don't update the button.
     */
    class Customizations {
        var backgroundColor: Int = Color.DKGRAY
        var pressedBackgroundColor: Int = Color.GRAY
        var borderColor: Int = Color.DKGRAY
        var pressedBorderColor: Int = Color.GRAY
        var textColor: Int = Color.WHITE
        var pressedTextColor: Int = Color.WHITE

        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun pressedBackgroundColor(color: Int) = apply { pressedBackgroundColor = color }
        fun borderColor(color: Int) = apply { borderColor = color }
        fun pressedBorderColor(color: Int) = apply { pressedBorderColor = color }
        fun textColor(color: Int) = apply { textColor = color }
        fun pressedTextColor(color: Int) = apply { pressedTextColor = color }
        var text: CharSequence? = null
        var strokeWidth: Int = 2
        /**
         * Null means the radius is worked out from the button's height when it is applied.
         */
        var cornerRadius: Int? = null
        fun text(value: CharSequence) = apply { text = value }
        /**
         * The stroke setters are aliases that write the same border fields.
         */
        fun strokeColor(color: Int) = borderColor(color)
        fun pressedStrokeColor(color: Int) = pressedBorderColor(color)
        fun strokeWidth(width: Int) = apply { strokeWidth = width }
        fun cornerRadius(radius: Int) = apply { cornerRadius = radius }
    }

    var customizations: Customizations? = null
        private set

    fun setCustomizations(customizations: Customizations) {
        this.customizations = customizations
        customizations.text?.let { text = it }
        // The explicit radius is used first, otherwise half the height for a pill shape: a button
        // 96 px tall gets 48. Before layout the height is 0, so 48 is used.
        val radius = customizations.cornerRadius?.toFloat() ?: height.takeIf { it > 0 }?.div(2f) ?: 48f
        fun shape(fill: Int, border: Int) = GradientDrawable().apply {
            cornerRadius = radius
            setColor(fill)
            setStroke(customizations.strokeWidth, border)
        }
        background = StateListDrawable().apply {
            // The pressed state is added before the empty catch-all because a StateListDrawable
            // picks the first entry that matches; in the reverse order the pressed look would
            // never show.
            addState(intArrayOf(android.R.attr.state_pressed), shape(customizations.pressedBackgroundColor, customizations.pressedBorderColor))
            addState(intArrayOf(), shape(customizations.backgroundColor, customizations.borderColor))
        }
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(customizations.pressedTextColor, customizations.textColor)
            )
        )
    }

    /** Shows that the button's action runs: it can't be pressed again until [hideProgress]. */
    fun showProgress() {
        isEnabled = false
        alpha = 0.6f
    }

    fun hideProgress() {
        isEnabled = true
        alpha = 1f
    }

    companion object {
        @JvmStatic
        fun newCustomizations(): Customizations = Customizations()

        @JvmStatic
        fun customizations(): Customizations = Customizations()

        @JvmStatic
        fun builder(): Customizations = Customizations()
    }
}
