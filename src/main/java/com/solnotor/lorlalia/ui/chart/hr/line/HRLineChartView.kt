/*
 * Draws heart rate over an activity as a line on top of coloured zone bands. setData stores the
 * points and the maximum, then invalidates the view. onDraw paints five translucent bands spanning
 * 40 % to 105 % of the maximum. When there are at least two points, it adds one segment per
 * consecutive pair, coloured by zoneOf of the segment's end point. The bands and zoneOf use the
 * same thresholds and ZONE_COLORS, so a segment inside that range takes the colour of the band its
 * end point lies in.
 */
package com.solnotor.lorlalia.ui.chart.hr.line

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Heart rate over an activity as a line, on bands of the heart-rate zones (fractions of [maxHeartRate]): each
 * stretch of the line takes the colour of its zone.
 */
class HRLineChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** One point: [x] along the activity, [y] beats per minute. */
    data class ChartEntry(val x: Float, val y: Int)

    var entries: List<ChartEntry> = emptyList()
        private set

    var maxHeartRate: Int = 190
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private val bandPaint = Paint()

    fun setData(entries: List<ChartEntry>, maxHeartRate: Int) {
        this.entries = entries
        // Clamped to at least 1 so that zoneOf never divides by zero and onDraw's top and bottom
        // never coincide; for example, 0 becomes 1.
        this.maxHeartRate = maxHeartRate.coerceAtLeast(1)
        invalidate()
    }

    /** The zone (1–5) of a heart rate: below 60 %, 70 %, 80 %, 90 % of the maximum, then above. */
    fun zoneOf(bpm: Int): Int {
        // Example: with a maximum of 190, 150 bpm gives 0.789, which is zone 3. Any ratio below
        // 0.6, including negative values, is zone 1.
        val ratio = bpm.toFloat() / maxHeartRate
        return when {
            ratio < 0.6f -> 1
            ratio < 0.7f -> 2
            ratio < 0.8f -> 3
            ratio < 0.9f -> 4
            else -> 5
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before layout gives the view a size, yOf would scale by a zero height, so nothing is
        // drawn.
        if (width == 0 || height == 0) return
        // The y axis runs from 40 % to 105 % of the maximum. For 190 that is 76 at the bottom edge
        // and 199.5 at the top, and values outside that range fall off the view.
        val top = maxHeartRate * 1.05f
        val bottom = maxHeartRate * 0.4f
        fun yOf(bpm: Float) = height - (bpm - bottom) / (top - bottom) * height
        // ZONE_COLORS[i] masked with 0x33FFFFFF keeps the zone's RGB and lowers its alpha to 0x33.
        // Each rectangle runs from yOf(to) at its top to yOf(from) at its bottom.
        listOf(0.4f to 0.6f, 0.6f to 0.7f, 0.7f to 0.8f, 0.8f to 0.9f, 0.9f to 1.05f).forEachIndexed { i, (from, to) ->
            bandPaint.color = ZONE_COLORS[i] and 0x33FFFFFF
            canvas.drawRect(0f, yOf(to * maxHeartRate), width.toFloat(), yOf(from * maxHeartRate), bandPaint)
        }
        // A single point makes no segment, but the bands are still shown.
        if (entries.size < 2) return
        // The last entry's x maps to the right edge. The floor of 1e-6 keeps the division finite
        // when that x is zero or negative.
        val maxX = entries.last().x.coerceAtLeast(1e-6f)
        // Example with a maximum of 190: a segment from 110 to 160 bpm ends at a ratio of 0.842,
        // so the whole segment is drawn in zone 4's colour.
        entries.zipWithNext().forEach { (a, b) ->
            paint.color = ZONE_COLORS[zoneOf(b.y) - 1]
            canvas.drawPath(Path().apply {
                moveTo(a.x / maxX * width, yOf(a.y.toFloat()))
                lineTo(b.x / maxX * width, yOf(b.y.toFloat()))
            }, paint)
        }
    }

    companion object {
        private val ZONE_COLORS = intArrayOf(
            Color.rgb(0x9E, 0x9E, 0x9E), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
            Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0xE5, 0x39, 0x35)
        )
    }
}
