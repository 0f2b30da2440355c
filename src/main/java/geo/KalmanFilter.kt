package geo

import android.location.Location
import kotlin.math.max
import kotlin.math.sqrt

/**
 * A one-state Kalman filter over latitude/longitude: each fix is weighted by its accuracy against the estimate,
 * whose uncertainty grows by [metersPerSecond] of movement per second between fixes.
 */
class KalmanFilter(private val metersPerSecond: Float = 3f) {

    private var timestamp = 0L
    private var latitude = 0.0
    private var longitude = 0.0
    private var variance = -1.0

    /** True until the first fix has seeded the estimate. */
    val isFirstPoint: Boolean get() = variance < 0

    fun reset() {
        variance = -1.0
    }

    /** Folds [location] into the estimate and returns a copy of it at the filtered position. */
    fun filter(location: Location): Location {
        val fixAccuracy = max(if (location.hasAccuracy()) location.accuracy.toDouble() else 1.0, 1.0)
        if (variance < 0) {
            latitude = location.latitude
            longitude = location.longitude
            timestamp = location.time
            variance = fixAccuracy * fixAccuracy
        } else {
            val elapsed = location.time - timestamp
            if (elapsed > 0) {
                variance += elapsed * metersPerSecond * metersPerSecond / 1000.0
                timestamp = location.time
            }
            val gain = variance / (variance + fixAccuracy * fixAccuracy)
            latitude += gain * (location.latitude - latitude)
            longitude += gain * (location.longitude - longitude)
            variance *= (1 - gain)
        }
        return Location(location).apply {
            latitude = this@KalmanFilter.latitude
            longitude = this@KalmanFilter.longitude
            accuracy = sqrt(variance).toFloat()
        }
    }
}
