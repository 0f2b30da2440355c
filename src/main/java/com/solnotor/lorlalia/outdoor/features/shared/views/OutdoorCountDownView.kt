/*
 * Shows a full-screen overlay that counts down whole seconds and then shows the go label.
 * startCountDown cancels any running timer, shows the starting seconds at once without speech, and
 * hands off to TickingCountDownTimer. That timer ticks every 500 ms and passes each new label to
 * animateValue, which speaks it when asked. The countdown counts as finished when the go animation
 * ends, not in the timer's onFinish; GoAnimationListener then clears timer and notifies listener.
 */
package com.solnotor.lorlalia.outdoor.features.shared.views

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R
import com.solnotor.lorlalia.sdk.android.core.utils.style.LorlaLiaStyle
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView
import styling.TextStyler
import java.util.concurrent.TimeUnit
import vj.invisible
import logging.logError
import vj.visible
import vw.TextToSpeechHelper
import theme.ThemeColors

class OutdoorCountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {
    private val value: TextView
    private val title: TextView
    /**
     * Called once, when the go animation ends. With no listener set, the countdown ends silently.
     */
    var listener: CountDownListener? = null
    private var timer: CountDownTimer? = null
    /**
     * animateValue uses this only when its fromBackground argument is true.
     */
    var tgTextToSpeach: TextToSpeechHelper

    init {
        tgTextToSpeach = TextToSpeechHelper.getInstance(context)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        orientation = VERTICAL
        gravity = Gravity.CENTER

        setBackgroundColor(Color.parseColor("#CC000000"))

        title = LorlaLiaTextView(context).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER_HORIZONTAL
            TextStyler.applyStyle(this, LorlaLiaStyle.StyleValue.Large)
            setText(com.solnotor.lorlalia.fninefitnesstraining.R.string.gps_ready_countdown)
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                resources.getDimensionPixelSize(R.dimen.outdoor_countdown_title_size)
                    .toFloat()
            )
        }.also {
            addView(it, LinearLayout.LayoutParams
                (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            )
        }

        value = LorlaLiaTextView(context).apply {
            setTextColor(ThemeColors.getPrimaryColor(context))
            gravity = Gravity.CENTER_HORIZONTAL

            val padding = resources.getDimensionPixelSize(R.dimen.outdoor_countdown_padding)
            setPadding(padding, padding, padding, padding)

            TextStyler.applyStyle(this, LorlaLiaStyle.StyleValue.Extra)

            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                resources.getDimensionPixelSize(R.dimen.outdoor_countdown_value_size)
                    .toFloat()
            )
        }.also {
            addView(it, LinearLayout.LayoutParams
                (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            )
        }

    }

    /**
     * The label is always set and animated, but spoken only when fromBackground is true. The
     * optional listener is attached to a freshly loaded animation, so it sees only this run.
     */
    private fun animateValue(
        withTextToSpeech: String,
        listener: Animation.AnimationListener? = null,
        fromBackground: Boolean = true
    ) {
        if (fromBackground) {
            tgTextToSpeach.speak(
                withTextToSpeech,
                "utterance_id_gps"
            )
        }
        value.text = withTextToSpeech
        with(AnimationUtils.loadAnimation(context, R.anim.alpha_zoom)) {
            setAnimationListener(listener)
            value.startAnimation(this)
        }
    }

    /**
     * Ensures a restart never runs two timers at once. The title is shown again because the last
     * tick hides it.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
        title.visible()
    }

    /**
     * For example, 5000 ms shows "5" at once, silently. After that the timer supplies the labels
     * and speaks them only when fromBackground is true.
     */
    fun startCountDown(
        millisOfCountDown: Long,
        fromBackground: Boolean
    ) {
        cancelTimer()

        animateValue(
            TimeUnit.MILLISECONDS.toSeconds(millisOfCountDown).toString(),
            fromBackground = false
        )
        timer = TickingCountDownTimer(millisOfCountDown, this, fromBackground)
        timer!!.start()
    }

    interface CountDownListener {
        fun onCountDownFinished()
    }

    /**
     * Stops ticks from driving a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        cancelTimer()
    }

    /**
     * Ticks every 500 ms, so each whole second is seen at least once. lastText filters repeats, so
     * a label is shown and spoken only when it changes.
     */
    class TickingCountDownTimer(
        millisInFuture: Long,
        private val view: OutdoorCountDownView,
        private val speak:Boolean
    ) :
        CountDownTimer(millisInFuture, 500) {
        private var lastText: String = ""
        /**
         * The end of the countdown is signalled by GoAnimationListener instead of here.
         */
        override fun onFinish() {
            logError(this, "onFinish")
        }

        override fun onTick(millisUntilFinished: Long) {

            logError(this, "onTick $millisUntilFinished")
            // Above one second the label is the truncated whole seconds: 2400 ms gives "2" and
            // 1999 ms gives "1". At 1000 ms or less the title is hidden and the go label is shown.
            if (millisUntilFinished > 1000) {
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString()
                if (lastText != seconds) {
                    lastText = seconds
                    view.animateValue(seconds,  fromBackground = speak)
                }
            } else {
                view.title.invisible()
                val go = view.context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.common_go)
                // Two ticks fall under a second; "Go" is told and finishes once.
                if (lastText != go) {
                    lastText = go
                    view.animateValue(go, GoAnimationListener(view),fromBackground = speak)
                }
            }
        }

        /**
         * Attached only to the go animation. Clearing timer before notifying listener marks the
         * countdown as done.
         */
        class GoAnimationListener(private val view: OutdoorCountDownView) :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.timer = null
                view.listener?.onCountDownFinished()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }

    }
}
