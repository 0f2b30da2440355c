/*
 * Robolectric tests of three outdoor rules that need no screen. KalmanFilter weighs a new GPS fix
 * by its accuracy. GpsSpeechSummary builds the spoken lap text in metric and US units, or nothing
 * without distance. HeartRateSegmenter smooths heart-rate samples and passes over zero readings.
 * Robolectric supplies the Location objects and the Context.
 */
package com.solnotor.lorlalia.outdoor

import android.location.Location
import androidx.test.core.app.ApplicationProvider
import app.gps.GpsSpeechSummary
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import geo.KalmanFilter
import gps.GpsTrackPoint
import heartrate.chart.HeartRateSegmenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutdoorRulesTest {

    /**
     * Longitude is fixed; only latitude, accuracy and time vary between fixes.
     */
    private fun fix(latitude: Double, accuracy: Float, time: Long) = Location("gps").apply {
        this.latitude = latitude
        longitude = 9.0
        this.accuracy = accuracy
        this.time = time
    }

    @Test
    fun kalmanFilterTrustsPreciseFixesMoreThanVagueOnes() {
        // Each call uses a new filter. A first fix at 45.0 with 5 m accuracy sets its state, then
        // a fix at 45.001 ten seconds later gets the accuracy under test.
        fun filtered(accuracy: Float): Double {
            val filter = KalmanFilter()
            assertTrue(filter.isFirstPoint)
            filter.filter(fix(45.0, 5f, 0))
            assertFalse(filter.isFirstPoint)
            return filter.filter(fix(45.001, accuracy, 10_000)).latitude
        }
        val precise = filtered(2f)
        val vague = filtered(60f)
        assertTrue(precise > vague)
        // Both results fall between the two fixes: the filter moves toward the new fix without
        // reaching it, and the 2 m fix pulls it closer than the 60 m one.
        assertTrue(precise < 45.001 && vague > 45.0)
    }

    @Test
    fun lapSummaryTellsGradeTimeDistanceAndPace() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // 2.5 km in 15 min: a pace of 6:00 per km.
        val point = GpsTrackPoint(activityId = "a", timestamp = 0, duration = 15 * 60_000L, latitude = 0.0,
            longitude = 0.0, altitude = 0.0, distance = 2500, speed = 2.8f, calories = 120.0, moves = 480.0)
        val speech = GpsSpeechSummary.buildSpeech(context, point, MeasurementSystemTypes.Metric, 2)
        assertEquals(
            "Great! you burnt 120.0 calories.\nDuration 15 minutes 0 seconds.\nDistance 2 kilometres.\nPace 6 minutes 0 seconds",
            speech
        )
        val inMiles = GpsSpeechSummary.buildSpeech(context, point, MeasurementSystemTypes.UsStandard, 2)
        // 2500 m divided by 1609.344 m per mile is 1.553, shown as 1.55 miles.
        assertTrue(inMiles, inMiles.contains("Distance 1.55 miles."))
        // No distance: no pace can be told, so nothing is said.
        assertEquals("", GpsSpeechSummary.buildSpeech(context, point.copy(distance = 0), MeasurementSystemTypes.Metric, 2))
    }

    @Test
    fun heartRateSegmentationSmoothsAndSkipsDropouts() {
        val bundle = HeartRateSegmenter.segment(listOf(100, 110, 0, 130, 140, 150), 6f, 300, 1)
        // Moving average over two samples; the dropout (0) repeats the last average (105).
        assertEquals(listOf(105, 107, 117, 135, 145), bundle.entryList.map { it.y })
        assertEquals(145, bundle.maxHr)
        // The sum is 609, and integer division by 5 gives 121.
        assertEquals((105 + 107 + 117 + 135 + 145) / 5, bundle.avgHr)
        // An empty sample list gives no entries.
        assertEquals(0, HeartRateSegmenter.segment(emptyList(), 6f, 300, 1).entryList.size)
    }
}
