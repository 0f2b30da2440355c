/*
 * Shows one calendar day from an inflated layout: the two-digit day of month, the short weekday
 * name, and an indicator that is visible only when the day's count is positive. setDaySelected
 * applies or removes selection styling on the container and both texts. It also switches the day
 * number between bold and standard style.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.sdk.theme.SolnotorStyle
import java.util.Date
import com.solnotor.sdk.theme.deselect
import com.solnotor.sdk.theme.select
import com.solnotor.sdk.theme.setStyle
import utils.format

class DayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dayNumber: TextView
    private val dayTitle: TextView
    private val indicator: View
    private val container: View

    var day: Day? = null
        set(value) {
            field = value
            // A null day is stored but leaves the last texts and indicator as they were.
            value?.let {
                dayNumber.text = it.date.format("dd")
                dayTitle.text = it.date.format("EEE")
                // INVISIBLE rather than GONE keeps the indicator's space in the layout when the
                // count is zero or negative.
                indicator.visibility = if(it.count > 0) View.VISIBLE else View.INVISIBLE
            }
        }

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.view_vod_day, this, false))
        dayNumber = findViewById(R.id.day_number)
        dayTitle = findViewById(R.id.day_title)
        indicator = findViewById(R.id.day_indicator)
        container = findViewById(R.id.day_container)

        setDaySelected(false)
    }

    fun setDaySelected(select: Boolean) {
        if(select) {
            container.select()
            dayNumber.select()
            dayTitle.select()
            dayNumber.setStyle(SolnotorStyle.Style.StandardBold)
        } else {
            container.deselect()
            dayNumber.deselect()
            dayTitle.deselect()
            dayNumber.setStyle(SolnotorStyle.Style.Standard)
        }
    }

    /**
     * Value type behind the day property. Equality and hashCode come from date and count, while
     * toString is overridden with its own label.
     */
    data class Day(val date: Date, val count: Int) {
        override fun toString(): String = "IDayView(date=$date, count=$count)"
    }

}
