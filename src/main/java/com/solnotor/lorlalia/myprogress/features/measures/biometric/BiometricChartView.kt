/*
 * Draws a biometric's measurements as a line chart covering one year or one month around a
 * selected date. First a style method sets the look and the touch behaviour. Then bindChartData
 * sets the x range from the interval and the y range from all measures. It turns the measures
 * inside the selected interval into entries: one per month for a year, or one per measure for a
 * month. The nearest measure groups before and after the interval supply interpolated edge points,
 * so the line runs off both sides of the chart, and year charts also get a bar from minimum to
 * maximum for each month.
 */
package com.solnotor.lorlalia.myprogress.features.measures.biometric

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R as MyProgressR
import com.solnotor.lorlalia.myprogress.features.measures.data.ChartTimeInterval
import com.solnotor.lorlalia.myprogress.features.measures.widget.BiometricBaseChartView
import ui.extensions.calendar
import ui.extensions.toFirstDayOfMonth
import app.measures.BiometricChartMarkerView
import model.Biometric
import model.ChartDataPoint
import vj.DateUtils2 as DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each call to bindChartData or setupBiometricDetailChartAxisOnly replaces the chart's data. The
 * style methods only change appearance and input handling, and they can be called before either.
 */
class BiometricChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BiometricBaseChartView(context, attrs, defStyleAttr) {

    /**
     * Style for a chart that cannot be touched, so no marker or highlight appears. The left-axis
     * labels and grid are drawn at alpha 85, while the x-axis labels are transparent, so only the
     * y scale can be read.
     */
    fun styleReadOnlyChart() {
        val severeGray = ContextCompat.getColor(context, R.color.action_colour)
        val severeGray85 = ColorUtils.setAlphaComponent(severeGray, 85)

        val colourLighter = ContextCompat.getColor(context, R.color.main_colour)
        val colourLighter85 = ColorUtils.setAlphaComponent(colourLighter, 85)

        minOffset = 8f
        setExtraBottomOffset(6f)
        with(description) {
            isEnabled = false
        }
        with(legend) {
            isEnabled = false
        }
        // The empty, transparent no-data text keeps the view blank while data is null, for example
        // before binding or when no entry falls inside the interval.
        setNoDataText("")
        setNoDataTextColor(Color.TRANSPARENT)

        with(axisRight) { isEnabled = false }

        with(axisLeft) {
            granularity = 0.5f
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            setDrawLimitLinesBehindData(true)
            gridColor = severeGray85
            textColor = colourLighter85
            textSize = 11f
            typeface = Typeface.DEFAULT_BOLD
        }

        with(xAxis) {
            setDrawAxisLine(false)
            setDrawLabels(true)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            textColor = Color.TRANSPARENT
            textSize = 13f
            typeface = Typeface.DEFAULT_BOLD
        }

        setTouchEnabled(false)
    }

    /**
     * Rebuilds the chart for the interval that contains selectedDate. chartsData.measures must not
     * be empty, because the y-axis setup reads its first element. Measures outside the interval
     * still count: they set the y range and supply the neighbours for the edge points.
     */
    fun bindChartData(
        chartsData: Data,
        selectedDate: Date,
        onMarkerClick: (BiometricChartMarkerView.MarkerData) -> Unit,
    ) {
        // The x range must be set first, because the future edge point further down reads
        // xAxis.axisMaximum.
        configureXAxis(chartsData, selectedDate.calendar)
        setupBiometricDetailChartYAxis(chartsData)

        // Group measures by their mapped date
        val allGroupedMeasures = chartsData.measures.groupBy { chartsData.timeInterval.getChartDate(it.date) }
        // Only groups whose mapped date falls in the same interval as selectedDate become regular
        // entries. allGroupedMeasures keeps the other groups for the edge points.
        val intervalGroupedMeasures = allGroupedMeasures
            .filter { chartsData.timeInterval.isSameInterval(it.key, selectedDate) }

        val monthlyEntries = mutableListOf<Entry>()

        intervalGroupedMeasures.forEach { (mappedDate, measures) ->
            when (chartsData.timeInterval) {
                ChartTimeInterval.YEAR -> {
                    // Calendar months start at 0, so adding 1 makes x run from 1 to 12, inside the
                    // year axis range of 0.5 to 12.5.
                    val month = Calendar.getInstance().apply { time = mappedDate }.get(Calendar.MONTH) + 1

                    val minMax = listOf(
                        measures.minOrNull()?.value,
                        measures.maxOrNull()?.value
                    )
                    // y is the midpoint of the lowest and highest value, not the mean. The mean is
                    // used only when min and max are equal or missing. Example: values 70, 72 and
                    // 80 give y 75 (the mean would be 74), and the marker receives 70 and 80.
                    val distinctMinMaxAverage = if (minMax.all { value -> value != null }) {
                        val (min, max) = minMax.filterNotNull()
                        if (min != max) (min + max) / 2 else null
                    } else null
                    val average = distinctMinMaxAverage ?: measures.map { it.value }.average()

                    val singleDataPointForGroupedXAxis = measures.minOrNull()?.value ?: average
                    // The second marker value is the max only when it differs from the min. A
                    // month with one value, or with all values equal, therefore shows a single
                    // value.
                    val singleDataPointForGroupedYAxis = if (measures.minOrNull()?.value != measures.maxOrNull()?.value) measures.maxOrNull()?.value else null
                    monthlyEntries +=
                        createEntry(
                            month,
                            average,
                            BiometricChartMarkerView.MarkerData(
                                mappedDate,
                                singleDataPointForGroupedXAxis,
                                singleDataPointForGroupedYAxis,
                                chartsData.descriptor.unit,
                            )
                        )
                }

                ChartTimeInterval.MONTH -> {
                    // Each measure becomes its own entry, so several measures mapped to the same
                    // day share one x.
                    measures.forEach { measure ->
                        val day = Calendar.getInstance().apply { time = mappedDate }.get(Calendar.DAY_OF_MONTH)
                        monthlyEntries += createEntry(
                            day,
                            measure.value,
                            BiometricChartMarkerView.MarkerData(
                                measure.date,
                                measure.value,
                                null,
                                chartsData.descriptor.unit
                            )
                        )
                    }
                }

                else -> {
                    // Ignored: no chart
                }
            }
        }

        // The entries follow the order of the grouped map, so they are sorted by x before edge
        // points are added at either end.
        if (monthlyEntries.size > 1) {
            monthlyEntries.sortWith(compareBy { it.x })
        }

        // Local coordinate pair for the neighbour averages, kept separate from the library's Entry
        // objects.
        data class Point<T>(
            val x: T,
            val y: T,
        )

        val allMeasureDates = allGroupedMeasures.keys.sorted()
        val monthlyMeasureDates = intervalGroupedMeasures.keys.sorted()
        val monthMeasuresDate = monthlyMeasureDates.firstOrNull()
        // The latest group date before the first date in the interval. It is null when the
        // interval has no measures or when nothing comes before it.
        val previousAverageMeasureDate = monthMeasuresDate?.let { firstDate ->
            allMeasureDates.lastOrNull { it < firstDate }
        }
        // Set only when an edge entry is actually inserted. The circle colouring then makes index
        // 0 transparent, so that point shows as line only.
        var realFirstPreviousMeasurePointRepresentsAverage = false
        previousAverageMeasureDate?.let { previousAverageMeasureDate ->
            val previousAverageMeasure =
                allGroupedMeasures[previousAverageMeasureDate]?.sortedBy { it.date }
            previousAverageMeasure?.let {
                // getAverageMeasure returns a pair whose first part is turned into a distance to
                // the left of the origin, which places the neighbour outside the visible chart.
                val averagePoint = chartsData.timeInterval.getAverageMeasure(it, true).let {
                    Point(
                        x = chartsData.timeInterval.getNegativeDistanceForPreviousPointFromOrigin(it.first),
                        y = it.second
                    )
                }

                // Linear interpolation between the neighbour average and the first entry,
                // evaluated at x = 0. Example: neighbour (-10, 60) and first entry (5, 90) give 10
                // / 15 × 30 + 60 = 80, so (0, 80) is inserted at index 0.
                monthlyEntries.firstOrNull()?.let { firstMonthlyPoint ->
                    // Value of the line towards the previous average where it crosses x = 0
                    val previousY = -averagePoint.x / (firstMonthlyPoint.x - averagePoint.x) *
                        (firstMonthlyPoint.y - averagePoint.y) + averagePoint.y
                    val previousPoint = createEntry(0, previousY)
                    monthlyEntries.add(0, previousPoint)

                    realFirstPreviousMeasurePointRepresentsAverage = true
                }
            }
        }

        // Mirrors the previous-point logic, using the earliest group date after the last date in
        // the interval.
        val monthMeasuresNextDate = monthlyMeasureDates.lastOrNull()
        val futureAverageMeasureDate = monthMeasuresNextDate?.let { lastDate ->
            allMeasureDates.firstOrNull { it > lastDate }
        }
        var realLastFuturePointRepresentsAverage = false
        futureAverageMeasureDate?.let {
            val futureAverageMeasure =
                allGroupedMeasures[futureAverageMeasureDate]?.sortedBy { it.date }
            futureAverageMeasure?.let {
                val averagePoint = chartsData.timeInterval.getAverageMeasure(it, false).let {
                    Point(
                        x = chartsData.timeInterval.getNegativeDistanceForLastEntryFromOrigin(it.first),
                        y = it.second
                    )
                }
                // Shifts the last entry so the axis maximum becomes the origin, then interpolates
                // at that origin. Example: with axis maximum 30, last entry (28, 80) becomes (-2,
                // 80). With the neighbour at (4, 68), nextY = 2 / 6 × (-12) + 80 = 76, and (30,
                // 76) is appended.
                monthlyEntries.lastOrNull()?.let { lastMonthlyPoint ->
                    // Value of the line towards the next average where it crosses the axis maximum
                    val lastPoint = Point(
                        x = lastMonthlyPoint.x - xAxis.axisMaximum,
                        y = lastMonthlyPoint.y
                    )
                    val nextY = -lastPoint.x / (averagePoint.x - lastPoint.x) *
                        (averagePoint.y - lastPoint.y) + lastPoint.y
                    monthlyEntries += createEntry(xAxis.axisMaximum, nextY)
                    realLastFuturePointRepresentsAverage = true
                }
            }
        }

        val chartColor = ContextCompat.getColor(context, R.color.action_colour)
        val chartsBrandColour = ContextCompat.getColor(context, R.color.accent_colour)
        val colourLighter = ContextCompat.getColor(context, R.color.main_colour)

        // With no entries the data becomes null. That also skips the year bars, which are added
        // only to existing LineData.
        val monthlyDataSet = if (monthlyEntries.isNotEmpty()) LineDataSet(
            monthlyEntries, null
        ).apply {
            lineWidth = 1f
            circleRadius = 4f
            color = chartColor
            highlightLineWidth = .5f
            highLightColor = chartColor
            // Every entry highlighted by a tap shows this marker, which receives the interval and
            // the onMarkerClick callback.
            marker =
                BiometricChartMarkerView(context, chartsData.timeInterval, onMarkerClick)

            // Holds one colour per entry, in entry order. The edge-point flags decide whether the
            // first and last colours are transparent.
            val circlesColor = mutableListOf<Int>()
            when (chartsData.timeInterval) {
                ChartTimeInterval.MONTH -> {
                    circleHoleRadius = 1.5f
                    setCircleColorHole(chartsBrandColour)
                    monthlyEntries.forEachIndexed { index, entry ->
                        if ((index == 0 && realFirstPreviousMeasurePointRepresentsAverage) || (index == monthlyEntries.size - 1 && realLastFuturePointRepresentsAverage)) {
                            circlesColor += Color.TRANSPARENT
                        } else {
                            chartsData.descriptor.targetRange?.let {
                                val isInRange = entry.getY() in it
                                var actionColour = MyProgressR.color.cherry_red_colour
                                if (isInRange) {
                                    actionColour = MyProgressR.color.pine_green_colour
                                }
                                circlesColor += ContextCompat.getColor(context, actionColour)
                            } ?: run {
                                circlesColor += chartColor
                            }
                        }
                    }
                }

                ChartTimeInterval.YEAR -> {
                    // Year points are drawn as solid circles in colourLighter, with no hole.
                    circleHoleRadius = 0f
                    setCircleColorHole(Color.TRANSPARENT)

                    monthlyEntries.forEachIndexed { index, _ ->
                        if ((index == 0 && realFirstPreviousMeasurePointRepresentsAverage) || (index == monthlyEntries.size - 1 && realLastFuturePointRepresentsAverage)) {
                            circlesColor += Color.TRANSPARENT
                        } else {
                            circlesColor += colourLighter
                        }
                    }
                }
                else -> {
                    // Ignored: no chart
                }
            }
            circleColors = circlesColor

            enableDashedHighlightLine(5f, 5f, 0f)
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(true)
            setDrawValues(false)
        } else null

        val lineData = monthlyDataSet?.let { LineData(it) }
        data = lineData

        // Bar from the lowest to the highest value of each month
        if (chartsData.timeInterval == ChartTimeInterval.YEAR) {
            // Months whose min equals max get no bar. Each bar is its own dataset of two entries
            // at the same x, drawn as a thick line with highlighting off, so only the main line
            // can be highlighted.
            intervalGroupedMeasures.forEach { entry ->
                listOf(
                    entry.value.minOrNull()?.value,
                    entry.value.maxOrNull()?.value
                ).takeUnless { it.any { value -> value == null } }?.let { it as List<Double> }
                    ?.let {
                        if (it[0] < it[1]) {
                            val month: Int = DateUtils.getField(entry.key, Calendar.MONTH) + 1
                            val monthEntry1 =
                                createEntry(month, it[0], entry.key)
                            val monthEntry2 =
                                createEntry(month, it[1], entry.key)

                            (this.data as? LineData)?.let {
                                it.addDataSet(
                                    LineDataSet(
                                        listOf(monthEntry1, monthEntry2),
                                        null
                                    ).apply {
                                        lineWidth = 8f
                                        circleRadius = 4f
                                        circleHoleRadius = 0f
                                        color = colourLighter
                                        setCircleColor(colourLighter)
                                        setCircleColorHole(colourLighter)
                                        isHighlightEnabled = false
                                        setDrawValues(false)
                                        setDrawVerticalHighlightIndicator(false)
                                        setDrawHorizontalHighlightIndicator(false)
                                    })
                            }
                        }
                    }
            }
        }

        // Requests a redraw after the data and axes have changed.
        invalidate()
    }

    /**
     * Sets the x axis for each interval. Any other interval leaves the axis as it was.
     */
    private fun configureXAxis(
        data: Data,
        calendar: Calendar,
    ) {
        when (data.timeInterval) {
            ChartTimeInterval.YEAR -> {
                xAxis.axisMinimum = .5f
                xAxis.axisMaximum = 12.5f
                xAxis.valueFormatter = MonthAxisFormatter()
                // The library limits a forced label count to 25, which puts a label every 0.5 from
                // 0.5 to 12.5. MonthAxisFormatter blanks the half values, so only months 1 to 12
                // are named.
                xAxis.setLabelCount(Int.MAX_VALUE, true)
            }
            ChartTimeInterval.MONTH -> {
                xAxis.axisMinimum = 1f
                // The range runs from day 1 to the last day of the selected date's month, for
                // example 1 to 29 for a leap-year February.
                xAxis.axisMaximum =
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH).toFloat()
                xAxis.valueFormatter = null
                // Five forced labels spread evenly, for example at 1, 8.25, 15.5, 22.75 and 30 for
                // a 30-day month, shown with the default formatter.
                xAxis.setLabelCount(5, true)
            }
            else -> {
                // Ignored: no chart
            }
        }
    }

    /**
     * Uses every measure, not only those in the selected interval, so all intervals of the same
     * data share one scale. It throws if measures is empty, because first() needs an element.
     */
    private fun setupBiometricDetailChartYAxis(data: Data) {
        val firstMeasure = data.measures.first()
        // The step and the value limits come from the first measure's own descriptor, not from
        // Data.descriptor.
        val descriptor = firstMeasure.descriptor
        val min = data.measures.minOrNull()?.value ?: firstMeasure.value
        val max = data.measures.maxOrNull()?.value ?: firstMeasure.value
        // The padding is two steps plus half the spread. Example: step 0.5, min 70 and max 80 give
        // offset 1 + 5 = 6 and a range of 64 to 86, which is then clamped to minValue and
        // maxValue.
        val offset = descriptor.step * 2 + (max - min) / 2.0

        axisLeft.axisMinimum = (min - offset).toFloat()
            .coerceAtLeast(descriptor.minValue.toFloat())
        axisLeft.axisMaximum =
            (max + offset).toFloat()
                .coerceAtMost(descriptor.maxValue.toFloat())

        // Replaces the 0.5 granularity set by the style methods.
        axisLeft.granularity = descriptor.step.toFloat()
    }

    /**
     * Shows the axes with the y range from chartsData but no visible line. A single default Entry
     * with circles and values turned off gives the chart non-null data. The x axis is not
     * configured here.
     */
    fun setupBiometricDetailChartAxisOnly(chartsData: Data) {
        setupBiometricDetailChartYAxis(chartsData)
        // A single empty entry, drawn without circles or values
        val emptyEntry = Entry()
        val entries = listOf(emptyEntry)
        val lineDataSet = LineDataSet(entries, null).apply {
            setDrawCircles(false)
            setDrawValues(false)
        }
        val emptyData = LineData(lineDataSet)
        data = emptyData
        invalidate()
    }

    /**
     * Style for the interactive detail chart. Zoom and scaling are off, and highlighting happens
     * on tap only, not while dragging, so a tap opens the marker. The y labels and grid are
     * hidden, while the x labels and an x axis line at alpha 189 are shown.
     */
    fun styleDetailChart() {
        val severeGray = ContextCompat.getColor(context, R.color.action_colour)
        val severeGray85 = ColorUtils.setAlphaComponent(severeGray, 85)
        val severeGray189 = ColorUtils.setAlphaComponent(severeGray, 189)

        val colourLighter = ContextCompat.getColor(context, R.color.main_colour)
        val colourLighter85 = ColorUtils.setAlphaComponent(colourLighter, 85)

        minOffset = 8f
        setExtraBottomOffset(6f)
        with(description) {
            isEnabled = false
        }
        with(legend) {
            isEnabled = false
        }
        setDoubleTapToZoomEnabled(false)
        setPinchZoom(false)
        setScaleEnabled(false)
        setNoDataText("")
        setNoDataTextColor(Color.TRANSPARENT)
        isHighlightPerDragEnabled = false
        isHighlightPerTapEnabled = true

        with(axisRight) { isEnabled = false }

        with(axisLeft) {
            granularity = 0.5f
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(false)
            setDrawLimitLinesBehindData(true)
            gridColor = severeGray85
            textColor = Color.TRANSPARENT
            textSize = 11f
            typeface = Typeface.DEFAULT_BOLD
        }

        with(xAxis) {
            setDrawAxisLine(true)
            setDrawLabels(true)
            setDrawGridLines(false)
            axisLineColor = severeGray189
            position = XAxis.XAxisPosition.BOTTOM
            textColor = colourLighter85
            textSize = 13f
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * Labels only the whole values 1 to 12, as months in the default locale. Every other value,
     * including the half steps of the year axis, gives an empty string.
     */
    class MonthAxisFormatter : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            if (value % 1 != 0f) {
                return ""
            }
            val monthValue = value.toInt()
            if (monthValue in 1..12) {
                val calendar = Calendar.getInstance()
                calendar.toFirstDayOfMonth().set(Calendar.MONTH, monthValue - 1)
                return SimpleDateFormat(
                    "MMMMM", Locale.getDefault()
                ).format(calendar.time)
            }
            return ""
        }
    }

    /**
     * Input for bindChartData and the axis setup. Here descriptor supplies the marker unit and the
     * target range used to colour the month points.
     */
    data class Data(
        val measures: List<ChartDataPoint>,
        val dates: List<Date>,
        val timeInterval: ChartTimeInterval,
        val descriptor: Biometric
    )

    companion object
}
