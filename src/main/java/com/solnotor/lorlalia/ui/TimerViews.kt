package com.solnotor.lorlalia.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/** Shows the time left until a moment (an event's start), "prefix hh:mm:ss", and calls onEnd when it reaches zero. */
open class CountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var prefix = ""
    private var endAt = 0L
    private var onEnd: (() -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val left = endAt - System.currentTimeMillis()
            if (left <= 0) {
                text = "$prefix ${formatDuration(0)}".trim()
                onEnd?.invoke()
                return
            }
            text = "$prefix ${formatDuration(left)}".trim()
            handler.postDelayed(this, 1000)
        }
    }

    fun setPrefix(prefix: String) {
        this.prefix = prefix
    }

    fun setOnEnd(onEnd: (() -> Unit)?) {
        this.onEnd = onEnd
    }

    /** Counts down [millis] from now. */
    fun setTime(millis: Long) {
        handler.removeCallbacks(tick)
        endAt = System.currentTimeMillis() + millis
        tick.run()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}

/** Shows the time elapsed in a workout or a live session, "prefix hh:mm:ss postfix". */
open class ElapsedTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var prefix: String = ""
        @JvmName("assignPrefix") set
    var postfix: String = ""
        @JvmName("assignPostfix") set
    private var startedAt = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            text = "$prefix ${formatShort(System.currentTimeMillis() - startedAt)} $postfix".trim()
            handler.postDelayed(this, 1000)
        }
    }

    fun setPrefix(value: String) {
        prefix = value
    }

    fun setPostfix(value: String) {
        postfix = value
    }

    /** Shows [elapsedMillis] as h:mm:ss (mm:ss under an hour); [start] counts on from there. */
    fun setTimer(elapsedMillis: Long) {
        startedAt = System.currentTimeMillis() - elapsedMillis
        text = "$prefix ${formatShort(elapsedMillis)} $postfix".trim()
    }

    fun start() {
        handler.removeCallbacks(tick)
        tick.run()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}

internal fun formatShort(millis: Long): String {
    val seconds = millis / 1000
    return if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    else String.format("%02d:%02d", seconds / 60, seconds % 60)
}

internal fun formatDuration(millis: Long): String {
    val seconds = millis / 1000
    return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/** Shows the current heart rate. */
open class HRView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var title: CharSequence = ""

    /** The highest heart rate of the user, against which a reading is shown. */
    private var maxHeartRate: Float = 0f

    /** The address of the band whose readings are shown. */
    var hrAddress: String? = null
        set(value) {
            field = value
            text = listOfNotNull(title.toString().takeIf { it.isNotBlank() }, value).joinToString(" ")
        }

    fun setTitle(@androidx.annotation.StringRes title: Int) {
        this.title = context.getString(title)
        hrAddress = hrAddress
    }

    fun setFcMax(value: Float) {
        maxHeartRate = value
    }

    @JvmName("hrAddressOf")
    fun getHrAddress(): String? = hrAddress

    @JvmName("assignHrAddress")
    fun setHrAddress(address: String?) {
        hrAddress = address
    }
}
