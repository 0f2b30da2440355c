/*
 * Stacks label, value and unit vertically; the owner fills value and unit as text.
 */
package com.solnotor.lorlalia.v2.features.user.results

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/** One figure of the totals screen: its label (the layout's android:text), the value and its unit. */
class TotalValueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val labelView = TextView(context)
    /**
     * Value in large 28sp text.
     */
    val valueView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f) }
    val unitView = TextView(context)

    init {
        orientation = VERTICAL
        // Only a resource reference in android:text is used; a literal string leaves the label
        // blank.
        val label = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0) ?: 0
        if (label != 0) labelView.setText(label)
        addView(labelView)
        addView(valueView)
        addView(unitView)
    }

    /**
     * Plain text setters with no formatting.
     */
    fun setValue(value: String) { valueView.text = value }

    fun setUnit(unit: String) { unitView.text = unit }
}
