package com.solnotor.lorlalia.ui.iconloading

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Wraps an action icon (bookmark, download) and shows a progress indicator in its place while the action runs. */
open class IconLoadingWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
