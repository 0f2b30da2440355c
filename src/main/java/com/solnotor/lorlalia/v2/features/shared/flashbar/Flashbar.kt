package com.solnotor.lorlalia.v2.features.shared.flashbar

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/** A short notice shown over the top (or bottom) of a screen for a while, with an optional action. */
class Flashbar private constructor(private val builder: Builder) {

    enum class Gravity { TOP, BOTTOM }
    enum class DismissEvent { TIMEOUT, TAP_ACTION }

    abstract class OnBarDismissListener {
        abstract fun onDismissed(bar: Flashbar, dismissEvent: DismissEvent)
    }

    interface OnActionTapListener {
        fun onActionTapped(bar: Flashbar)
    }

    private var view: LinearLayout? = null
    val title: String? get() = builder.title
    val message: String? get() = builder.message

    class Builder(internal val activity: Activity) {
        internal var title: String? = null
        internal var message: String? = null
        internal var icon: Int = 0
        internal var duration: Long = 2000
        internal var gravity: Gravity = Gravity.TOP
        internal var dismissListener: OnBarDismissListener? = null
        internal var actionText: String? = null
        internal var actionListener: OnActionTapListener? = null

        fun title(res: Int) = apply { title = activity.getString(res) }
        fun message(text: String) = apply { message = text }
        fun icon(res: Int) = apply { icon = res }
        fun duration(millis: Long) = apply { duration = millis }
        fun gravity(value: Gravity) = apply { gravity = value }
        fun dismissListener(listener: OnBarDismissListener) = apply { dismissListener = listener }
        fun positiveActionText(text: String) = apply { actionText = text }
        fun positiveActionTapListener(listener: OnActionTapListener) = apply { actionListener = listener }
        fun build() = Flashbar(this)
        fun show(): Flashbar = build().also { it.show() }
    }

    fun show() {
        val activity = builder.activity
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val bar = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32))
            setPadding(32, 24, 32, 24)
            addView(TextView(activity).apply { text = builder.title; setTextColor(Color.WHITE) })
            addView(TextView(activity).apply { text = builder.message; setTextColor(Color.WHITE) })
            builder.actionText?.let { action ->
                addView(TextView(activity).apply {
                    text = action
                    setTextColor(Color.WHITE)
                    setOnClickListener { builder.actionListener?.onActionTapped(this@Flashbar); dismiss(DismissEvent.TAP_ACTION) }
                })
            }
        }
        val gravity = if (builder.gravity == Gravity.TOP) android.view.Gravity.TOP else android.view.Gravity.BOTTOM
        root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        view = bar
        current[activity] = this
        Handler(Looper.getMainLooper()).postDelayed({ dismiss(DismissEvent.TIMEOUT) }, builder.duration)
    }

    fun dismiss(event: DismissEvent) {
        val bar = view ?: return
        view = null
        (bar.parent as? ViewGroup)?.removeView(bar)
        current.remove(builder.activity)
        builder.dismissListener?.onDismissed(this, event)
    }

    companion object {
        /** The notice each screen is showing. */
        val current = java.util.WeakHashMap<Activity, Flashbar>()
    }
}
