package com.solnotor.lorlalia.v2.features.shared.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import model.Day
import java.text.SimpleDateFormat
import java.util.Locale

/** A day tab: weekday and day number; the selected day is drawn in the accent colour. */
class DayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    private val number = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }

    private var shownDay: Day? = null

    var day: Day
        get() = shownDay!!
        set(value) {
            shownDay = value
            title.text = SimpleDateFormat("EEE", Locale.getDefault()).format(value.date)
            number.text = SimpleDateFormat("dd", Locale.getDefault()).format(value.date)
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(title)
        addView(number)
        setDaySelected(false)
    }

    fun setDaySelected(selected: Boolean) {
        val color = if (selected) Color.rgb(0x15, 0x65, 0xC0) else Color.DKGRAY
        title.setTextColor(color)
        number.setTextColor(color)
    }
}
