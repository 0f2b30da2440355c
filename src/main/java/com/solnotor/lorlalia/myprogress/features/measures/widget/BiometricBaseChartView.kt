/*
 * Turns a Biometric series into line-chart entries and lets a visible marker get its own touches.
 * Each point's place in the list becomes its x value and its value the y. Touches inside the
 * marker's drawn bounds go to the marker, not the chart.
 */
package com.solnotor.lorlalia.myprogress.features.measures.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import model.Biometric
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import app.measures.BiometricChartMarkerView

abstract class BiometricBaseChartView @JvmOverloads constructor(
     context: Context,
     attrs: AttributeSet? = null,
     defStyleAttr: Int = 0
) : LineChart(context, attrs, defStyleAttr) {

    /**
     * Example: values [70.5, 71.0] become entries (0, 70.5) and (1, 71.0); an empty list gives no
     * entries.
     */
    private fun valuesToEntries(values: List<Double>): List<Entry> {
        val result = ArrayList<Entry>(values.size)
        for ((index, value) in values.withIndex()) {
            result.add(createEntry(index, value))
        }
        return result
    }

    /**
     * Data is attached to the entry only when it is non-null.
     */
    protected fun createEntry(x: Number, y: Number, data: Any? = null) =
        if (data != null) Entry(x.toFloat(), y.toFloat(), data) else Entry(x.toFloat(), y.toFloat())

    fun seriesToEntries(series: Biometric): List<Entry> =
        valuesToEntries(series.points.map { it.value })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // CODICE DI INTERCETTAZIONE PER I MARKER
        mMarker?.let {
            if (isDrawMarkersEnabled && valuesToHighlight() && it is BiometricChartMarkerView) {
                // Bounds come from where the marker was last drawn, so only a touch on the visible
                // marker counts.
                val mMarkerBounds = Rect(
                    it.drawingPosX.toInt(),
                    it.drawingPosY.toInt(),
                    it.drawingPosX.toInt() + it.width,
                    it.drawingPosY.toInt() + it.height
                )

                val x = event.x.toInt()
                val y = event.y.toInt()

                if (mMarkerBounds.contains(x, y)) {
                    it.dispatchTouchEvent(event)
                    // Returning true keeps this event from the chart's own touch handling.
                    return true
                }
            }
        }

        return super.onTouchEvent(event)
    }
}
