/*
 * Gives the app its own open subclasses of the platform and AppCompat views; every class but the
 * button only passes its constructor arguments through. The button keeps its look in a
 * Customizations object. setCustomizations draws a rounded, stroked background, picks the text
 * colour from the fill, and keeps the object so that refresh can apply it again. showLoading and
 * hideLoading swap the label for "…" and back, and every start, stop and progress method goes
 * through them, sharing one loading flag.
 */
package com.solnotor.sdk.theme.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

// The theme SDK's widgets: the platform views, styled by the app's theme.

open class SolnotorTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr)

/** The themed button: a rounded outline that can show a progress state (disabled, "…") while a request runs. */
open class SolnotorButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * A fluent builder: each setter returns the same instance, so calls chain, as in
     * customizations().borderColor(c).text(t).
     */
    class Customizations {
        var strokeColor: Int = Color.GRAY
        var pressedStrokeColor: Int = Color.GRAY
        fun strokeColor(color: Int) = apply { strokeColor = color }
        fun pressedStrokeColor(color: Int) = apply { pressedStrokeColor = color }
        /** -1 keeps the button's fill; a text of -1 is white on a fill, else the button's own colour. */
        var backgroundColor: Int = -1
        var textColor: Int = -1
        var text: CharSequence? = null
        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        /**
         * Unlike strokeColor, borderColor and pressedColor ignore -1 and keep the current value.
         */
        fun borderColor(color: Int) = apply { if (color != -1) strokeColor = color }
        fun pressedColor(color: Int) = apply { if (color != -1) pressedStrokeColor = color }
        fun textColor(color: Int) = apply { textColor = color }
        fun text(text: CharSequence) = apply { this.text = text }
    }

    private var customizations: Customizations? = null
    /**
     * The text colours the view had after construction from its XML and style, put back when there
     * is neither a fill nor a text colour.
     */
    private val ownTextColors = textColors

    /** Draws the button again in its idle state (a running progress ends) with the last customizations. */
    fun refresh() {
        hideLoading()
        customizations?.let { setCustomizations(it) }
    }

    private var loading = false
    /**
     * The real text, kept while the button shows "…"; hideLoading puts it back.
     */
    private var label: CharSequence? = null

    fun setCustomizations(customizations: Customizations) {
        this.customizations = customizations
        // With backgroundColor -1, the fill of an earlier GradientDrawable is kept, so a second
        // call keeps the first call's colour; any other kind of background gives transparent.
        val fill = if (customizations.backgroundColor != -1) customizations.backgroundColor
            else (background as? GradientDrawable)?.color?.defaultColor ?: Color.TRANSPARENT
        background = GradientDrawable().apply {
            // The stroke width and corner radius are in pixels.
            setStroke(2, customizations.strokeColor); cornerRadius = 8f; setColor(fill)
        }
        // A set textColor wins; otherwise any fill other than Color.TRANSPARENT (0) gives white
        // text, so a backgroundColor of 0 keeps the view's own colours.
        if (customizations.textColor != -1) setTextColor(customizations.textColor)
        else setTextColor(if (fill != Color.TRANSPARENT) ColorStateList.valueOf(Color.WHITE) else ownTextColors)
        // While loading, a new text only replaces the saved label, so "…" stays until hideLoading
        // shows the new text.
        customizations.text?.let { if (loading) label = it else text = it }
    }

    fun showLoading() {
        // The guard stops a second call from saving "…" as the label, which would lose the real
        // text.
        if (loading) return
        loading = true
        label = text
        text = "…"
        isEnabled = false
    }

    fun hideLoading() {
        if (!loading) return
        loading = false
        text = label
        isEnabled = true
    }

    fun isLoading(): Boolean = loading

    /** Hears the button turn into its loading state (morph) and back (revert). */
    interface ButtonAnimationListener {
        fun onRevertStart()
        fun onMorphStart()
        fun onMorphEnd()
        fun onRevertEnd()
    }

    private var animationListener: ButtonAnimationListener? = null

    fun setButtonAnimationListener(listener: ButtonAnimationListener?) { animationListener = listener }

    /**
     * The morph callbacks fire on every call, even when the button is already loading and
     * showLoading does nothing.
     */
    fun startLoading() {
        animationListener?.onMorphStart()
        showLoading()
        animationListener?.onMorphEnd()
    }

    fun stopLoading() {
        animationListener?.onRevertStart()
        hideLoading()
        animationListener?.onRevertEnd()
    }
    fun showProgress() = showLoading()
    fun hideProgress() = hideLoading()
    fun isInProgress(): Boolean = loading

    companion object {
        @JvmStatic
        fun customizations() = Customizations()
    }
}

open class SolnotorImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr)

open class SolnotorLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr)

open class SolnotorFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr)

open class SolnotorRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr)

open class SolnotorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr)
