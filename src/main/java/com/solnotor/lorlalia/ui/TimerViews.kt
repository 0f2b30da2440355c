package com.solnotor.lorlalia.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows the time left until a moment (an event's start). */
open class CountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

/** Shows the time elapsed in a workout. */
open class ElapsedTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /** Shows [millis] as h:mm:ss (mm:ss under an hour). */
    fun setTimer(millis: Long) {
        val seconds = millis / 1000
        text = if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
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
