/*
 * Builds a toolbar row in code: a tinted, clickable icon pinned to the start, a centred title and
 * a bold action label at the end, all added as children of this RelativeLayout. The constructor
 * creates the three child views first. Only then does it read the optional XML attributes, because
 * setIcon, setTitle and setActionText write straight into those lateinit children. After
 * construction, the same setters let callers change the icon, title and action text and attach
 * click listeners at runtime.
 */
package com.solnotor.lorlalia.sdk.android.ui.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import styling.TextStyler
import com.solnotor.lorlalia.sdk.android.core.utils.style.LorlaLiaStyle
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView
import uikit.Colors
import uikit.Dimens
import uikit.Drawables
import uikit.Styleables

class SimpleToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var icon: ImageView
    private lateinit var titleView: LorlaLiaTextView
    private lateinit var actionView: LorlaLiaTextView

    init {
        // One TypedValue is reused for both theme lookups, so after the second resolve it holds
        // the selectable background, not the action bar size.
        val value = TypedValue()

        // Get action bar height
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // The toolbar sets its own height only when the theme defines actionBarSize; the
            // dimension becomes whole pixels, e.g. 56dp at density 2 gives 112 px.
            layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(
                    value.data,
                    resources.displayMetrics
                )
            )
        }

        // Get padding
        val defaultPadding = resources.getDimension(Dimens.padding).toInt()

        // Borderless selector background
        val hasSelectBackground = context.theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            value,
            true
        )

        // The icon starts with no image; equal padding on every side enlarges the view and so its
        // touch area.
        with(ImageView(context)) {
            icon = this
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            this@with.layoutParams = layoutParams
            setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            if (hasSelectBackground) {
                // resourceId comes from the borderless-background lookup, so that resolve must
                // stay after the height lookup.
                setBackgroundResource(value.resourceId)
            }
            // The tint recolours whatever drawable setIcon supplies later.
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(ContextCompat.getColor(context, Colors.text))
            )
            addView(this)
        }

        titleView = LorlaLiaTextView(context)
        val titleViewParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        with(titleViewParams) {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        titleView.layoutParams = titleViewParams
        titleView.gravity = Gravity.CENTER
        titleView.setTextColor(ContextCompat.getColor(context, Colors.text))
        TextStyler.apply(titleView, LorlaLiaStyle.StyleValue.Standard)
        addView(titleView)

        with(LorlaLiaTextView(context)) {
            actionView = this
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            this@with.layoutParams = layoutParams
            if (hasSelectBackground) {
                setBackgroundResource(value.resourceId)
            }
            gravity = Gravity.END
            setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            setTextColor(ContextCompat.getColor(context, Colors.text))
            TextStyler.apply(this, LorlaLiaStyle.StyleValue.StandardBold)
            addView(this)
        }

        // Attributes apply only when inflated from XML; an unset icon reads as 0 and empty or
        // missing strings are skipped, so those children keep their defaults.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, Styleables.SimpleToolbar, 0, 0).run {
                val title = getString(Styleables.title)
                val actionText = getString(Styleables.actionText)
                val iconId = getResourceId(Styleables.icon, 0)
                if (iconId != 0) {
                    setIcon(iconId)
                }
                if (!title.isNullOrEmpty()) {
                    setTitle(title)
                }
                if (!actionText.isNullOrEmpty()) {
                    setActionText(actionText)
                }
                // The TypedArray must be recycled after reading; the values used above were
                // already copied out.
                recycle()
            }
        }
    }

    /**
     * A null listener leaves any earlier click listener on the action label in place.
     */
    fun setActionText(text: String, listener: OnClickListener? = null) {
        actionView.text = text
        listener?.let {
            actionView.setOnClickListener(listener)
        }
    }

    /**
     * Unlike setActionText, the listener is always passed on, so a null replaces the icon's
     * earlier listener; setBackIcon and setCloseIcon inherit this.
     */
    fun setIcon(@DrawableRes resId: Int, listener: OnClickListener? = null) {
        icon.setImageResource(resId)
        icon.setOnClickListener(listener)
    }

    fun setBackIcon(listener: OnClickListener?) = setIcon(Drawables.back, listener)

    fun setCloseIcon(listener: OnClickListener?) = setIcon(Drawables.close, listener)

    fun setTitle(text: String) = titleView.setText(text)
}
