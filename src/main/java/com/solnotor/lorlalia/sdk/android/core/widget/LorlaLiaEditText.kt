package com.solnotor.lorlalia.sdk.android.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The SDK's UI-kit text field: an edit text in the kit's typeface (the default one here). */
open class LorlaLiaEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr)
