/*
 * Shows a chart point's attached MarkerData as a date line over a value line, records where the
 * bubble was last drawn, and hands the data to onClick when the bubble is tapped. The chart calls
 * refreshContent before draw, and the data that refreshContent stores is what a later tap
 * delivers.
 */
package app.measures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R
import com.solnotor.lorlalia.myprogress.features.measures.data.ChartTimeInterval
import measures.ui.NumberFormats
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The bubble over a tapped chart point: its date (the month on the year chart) and value, or the month's lowest
 * and highest values. A tap on the bubble hands its data to [onClick].
 */
@SuppressLint("ViewConstructor")
class BiometricChartMarkerView(
    context: Context,
    private val timeInterval: ChartTimeInterval,
    private val onClick: (MarkerData) -> Unit
) : MarkerView(context, R.layout.marker_biometric_chart) {

    class MarkerData(val date: java.util.Date, val value: Double?, val maxValue: Double?, val unit: String)

    private val text: TextView = findViewById(R.id.textMarker)
    private var markerData: MarkerData? = null

    var drawingPosX = 0f
        private set
    var drawingPosY = 0f
        private set

    override fun refreshContent(e: Entry, highlight: Highlight) {
        // An entry without a MarkerData payload leaves the bubble blank and makes later taps do
        // nothing.
        val data = e.data as? MarkerData
        markerData = data
        text.text = data?.let {
            val pattern = if (timeInterval == ChartTimeInterval.YEAR) "MMM yyyy" else "d MMM"
            val date = SimpleDateFormat(pattern, Locale.getDefault()).format(it.date)
            val format = NumberFormats.flexible()
            // listOfNotNull drops a missing bound, so a value of 70 with a maxValue of 75 shows
            // the two formatted numbers joined by " - ", one alone shows by itself, and two nulls
            // leave only the date and unit.
            val values = listOfNotNull(it.value, it.maxValue).joinToString(" - ") { v -> format.format(v) }
            "$date\n$values ${it.unit}"
        } ?: ""
        super.refreshContent(e, highlight)
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        // The top-left corner is centred over the point and sits above it; a bubble 200 px wide
        // and 80 px tall at (500, 300) gives (400, 220).
        drawingPosX = posX - width / 2f
        drawingPosY = posY - height
        super.draw(canvas, posX, posY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Every touch is consumed, and only the finger-up event delivers the data, so one tap
        // calls onClick once.
        if (event.action == MotionEvent.ACTION_UP) markerData?.let(onClick)
        return true
    }
}
