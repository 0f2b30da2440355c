/*
 * Draws a small line chart of one biometric's series for a list cell, with no touch handling.
 * setupBiometricCellChart gets the entries through seriesToEntries and styles the line. It marks a
 * lone point with a horizontal limit line and colors each point by whether it lies in the ideal
 * range. It then hides the axes, labels, description and legend and redraws the chart.
 */
package com.solnotor.lorlalia.myprogress.features.measures

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import charts.ChartColors
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.solnotor.lorlalia.myprogress.features.measures.widget.BiometricBaseChartView
import model.Biometric
import ranges.isInRange

class BiometricsCellChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BiometricBaseChartView(context, attrs, defStyleAttr) {
    fun setupBiometricCellChart(item: Biometric) {
        val primColor = ContextCompat.getColor(context, ChartColors.primary)
        val whiteColor = ContextCompat.getColor(context, ChartColors.secondary)
        // With no entries the data is set to null, and the transparent, empty no-data text set
        // below keeps the blank chart invisible.
        data = if (seriesToEntries(item).isEmpty()) {
            null
        } else {
            val values = LineDataSet(seriesToEntries(item), null).apply {
                lineWidth = 1f
                circleRadius = 4f
                circleHoleRadius = 1.5f
                color = primColor
                // One point draws no line segment, so a limit line at that point's y value shows
                // its level instead. With two or more points, any limit line left on the left axis
                // by an earlier call is removed.
                when (seriesToEntries(item).size) {
                    1 -> {
                        axisLeft.apply {
                            val ll = LimitLine(seriesToEntries(item).first().y).apply {
                                lineColor = primColor
                                lineWidth = 1f
                            }
                            axisLeft.removeAllLimitLines()
                            axisLeft.addLimitLine(ll)
                            axisLeft.setDrawLimitLinesBehindData(true)
                        }
                    }
                    else -> {
                        axisLeft.removeAllLimitLines()
                    }
                }
                // With an ideal range, each circle gets its own color: a point for which isInRange
                // is true uses ChartColors.inRange and any other point uses outOfRange. Without a
                // range, every circle uses the primary color.
                item.idealRange?.let { idealRange->
                    circleColors = seriesToEntries(item).map { entry ->
                        val colorRes = when (idealRange.isInRange(entry.y)) {
                            true -> ChartColors.inRange
                            else -> ChartColors.outOfRange
                        }
                        ContextCompat.getColor(context, colorRes)
                    }
                }?: also {
                    setCircleColor(ContextCompat.getColor(context, ChartColors.primary))
                }
                setCircleColorHole(whiteColor)
                setDrawValues(false)
            }
            LineData(values)
        }
        axisLeft.apply {
            setDrawAxisLine(false)
            gridColor = Color.TRANSPARENT
            setDrawLabels(false)
        }
        xAxis.apply {
            isEnabled = false
        }
        axisRight.apply {
            isEnabled = false
        }
        description.apply {
            isEnabled = false
        }
        legend.apply {
            isEnabled = false
        }
        setNoDataTextColor(Color.TRANSPARENT)
        setNoDataText("")
        setTouchEnabled(false) // for cell : no interactions
        invalidate()
    }
}
