package com.solnotor.lorlalia.ui.iconloading

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import icon.IconModule

/** Wraps an action icon (bookmark, download) and shows a progress indicator in its place while the action runs. */
open class IconLoadingWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** "state_idle", "state_loading" or "state_error". */
    var state: String = "state_idle"
        private set
    var module: IconModule? = null
        private set

    private val progress by lazy {
        ProgressBar(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
    }

    private fun icon(): ImageView =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<ImageView>().firstOrNull()
            ?: ImageView(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }

    /** Shows the module's icon. */
    fun setModule(module: IconModule) {
        this.module = module
        icon().setImageResource(module.drawableRes)
    }

    /** Shows the icon (idle, error) or the progress indicator (loading). */
    fun setState(state: String) {
        this.state = state
        val loading = state == "state_loading"
        progress.visibility = if (loading) VISIBLE else GONE
        icon().visibility = if (loading) INVISIBLE else VISIBLE
        isEnabled = !loading
    }

    fun showState(state: String) = setState(state)
}
