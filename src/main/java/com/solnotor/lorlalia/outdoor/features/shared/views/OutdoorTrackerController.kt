/*
 * Shows a row of round play, stop and pause buttons that forward clicks to listener. Clicks never
 * change the row itself: the owner must call setStatus with the tracker's new status. STARTED
 * shows only pause, and PAUSED shows play with stop. The row begins in the STARTED layout.
 */
package com.solnotor.lorlalia.outdoor.features.shared.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.LinearLayout
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import vj.gone
import vj.visible

class OutdoorTrackerController(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    var listener: TrackerListener? = null
    private val playButton: TextView
    private val stopButton: TextView
    private val pauseButton: TextView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        val buttonSize = resources.getDimensionPixelSize(R.dimen.track_controller_size)
        val padding = resources.getDimensionPixelSize(R.dimen.track_controller_padding)

        // Buttons are square, with a margin on every side equal to padding.
        val buttonLayout = LayoutParams(buttonSize, buttonSize).apply {
            setMargins(padding, padding, padding, padding)
        }

        playButton = TextView(context).apply {
            showAction(R.drawable.bg_gps_action_play, R.string.outdoor_action_play)
            setOnClickListener(::onPlayClick)
        }.also {
            addView(it, buttonLayout)
        }

        stopButton = TextView(context).apply {
            showAction(R.drawable.bg_gps_action_stop, R.string.outdoor_action_stop)
            setOnClickListener(::onStopClick)
        }.also {
            // The first button uses buttonLayout itself and the others get copies, so no two views
            // share one params object.
            addView(it, LayoutParams(buttonLayout))
        }

        pauseButton = TextView(context).apply {
            showAction(R.drawable.bg_gps_action_pause, R.string.outdoor_action_pause)
            setOnClickListener(::onPauseClick)
        }.also {
            addView(it, LayoutParams(buttonLayout))
        }

        setStatus(GpsActivityStatus.STARTED)
    }

    /** The disc is the button's background and its word is on it. */
    private fun TextView.showAction(disc: Int, word: Int) {
        setBackgroundResource(disc)
        setText(word)
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
    }

    /**
     * With no listener, clicks do nothing. Visibility is left entirely to setStatus.
     */
    private fun onPlayClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onPlay()
    }

    private fun onStopClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onStop()
    }

    private fun onPauseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onPause()
    }

    interface TrackerListener {
        fun onStop()
        fun onPlay()
        fun onPause()
    }

    /**
     * Any status other than STARTED or PAUSED leaves the buttons as they were.
     */
    fun setStatus(gpsActivityStatus: GpsActivityStatus) {
        when (gpsActivityStatus) {
            GpsActivityStatus.STARTED -> {
                // SHOW PAUSE
                pauseButton.visible()

                // HIDE PLAY AND STOP
                playButton.gone()
                stopButton.gone()
            }
            GpsActivityStatus.PAUSED -> {
                // HIDE PAUSE
                pauseButton.gone()

                // SHOW PLAY AND STOP
                playButton.visible()
                stopButton.visible()
            }
            else -> return
        }
    }
}
