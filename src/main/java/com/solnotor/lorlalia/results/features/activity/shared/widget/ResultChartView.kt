/*
 * Draws two series over the same time axis. setData converts entries to US units when asked and
 * stores times, speeds and altitudes as parallel lists. onDraw fills the altitude profile as an
 * area and strokes speed on top of it, each series scaled to its own min and max. setChartStyle
 * only swaps the colors.
 */
package com.solnotor.lorlalia.results.features.activity.shared.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import chart.ChartEntry
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import units.DistanceUnits

/** An activity's result chart: speed as a line over the altitude profile, in the user's units. */
class ResultChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Each style pairs the speed line's color with the altitude area's fill.
     */
    enum class ChartStyle(val lineColor: Int, val areaColor: Int) {
        OUTDOOR(Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0xC8, 0xE6, 0xC9)),
        INDOOR(Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0xEE, 0xEE, 0xEE))
    }

    var style: ChartStyle = ChartStyle.OUTDOOR
        private set

    /** The speeds drawn (km/h or mph) and the altitudes (m or ft), one per entry. */
    var speeds: List<Double> = emptyList()
        private set
    var altitudes: List<Double> = emptyList()
        private set
    private var times: List<Double> = emptyList()

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.STROKE; strokeWidth = 4f }
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setChartStyle(style: ChartStyle) {
        this.style = style
        invalidate()
    }

    fun setData(items: List<ChartEntry>, measurementSystem: MeasurementSystemTypes) {
        val us = measurementSystem == MeasurementSystemTypes.UsStandard
        times = items.map { it.key() }
        // For UsStandard, speed is multiplied by 1000 and divided by METERS_PER_MILE. Altitude is
        // multiplied by FEET_PER_METER, so 100 m becomes 328.084 ft.
        speeds = items.map { if (us) it.speed() * 1000.0 / DistanceUnits.METERS_PER_MILE else it.speed() }
        altitudes = items.map { if (us) it.value() * FEET_PER_METER else it.value() }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fewer than two points make no line, and a zero size leaves nothing to draw into.
        if (times.size < 2 || width == 0 || height == 0) return
        // X is each time divided by the last time, which puts the last entry on the right edge.
        // The floor avoids dividing by zero when that time is 0.
        val maxT = times.last().coerceAtLeast(1e-6)
        fun xOf(i: Int) = (times[i] / maxT * width).toFloat()
        fun scaled(values: List<Double>, i: Int): Float {
            val min = values.minOrNull() ?: 0.0
            val span = ((values.maxOrNull() ?: 0.0) - min).coerceAtLeast(1e-6)
            // A series' minimum sits on the bottom edge and its maximum at 90% of the height. With
            // height 200, min 0 and max 50, a value of 25 lands at y = 200 - 0.5 * 200 * 0.9 =
            // 110. The span floor keeps a flat series from dividing by zero.
            return (height - (values[i] - min) / span * height * 0.9).toFloat()
        }
        areaPaint.color = style.areaColor
        canvas.drawPath(Path().apply {
            // Starting and ending on the bottom edge closes the altitude line into a filled shape.
            moveTo(0f, height.toFloat())
            times.indices.forEach { lineTo(xOf(it), scaled(altitudes, it)) }
            lineTo(width.toFloat(), height.toFloat())
            close()
        }, areaPaint)
        linePaint.color = style.lineColor
        canvas.drawPath(Path().apply {
            moveTo(xOf(0), scaled(speeds, 0))
            times.indices.drop(1).forEach { lineTo(xOf(it), scaled(speeds, it)) }
        }, linePaint)
    }

    companion object {
        private const val FEET_PER_METER = 3.28084
    }
}
