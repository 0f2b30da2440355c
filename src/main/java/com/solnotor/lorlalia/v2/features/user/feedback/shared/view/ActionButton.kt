package com.solnotor.lorlalia.v2.features.user.feedback.shared.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that is active (may be pressed) while it is enabled. */
class ActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    val isActive: Boolean get() = isEnabled
}
