package gps

import app.geo.LatLng2
import java.util.UUID

/**
 * One fix of a tracked activity (table GpsActivityPoint) with the totals reached at it: [duration] in ms since the
 * start without pauses, [distance] in metres, [speed] in m/s, [calories] and [moves].
 */
data class GpsTrackPoint(
    var id: String = UUID.randomUUID().toString(),
    var activityId: String?,
    var timestamp: Long,
    var duration: Long,
    var latitude: Double,
    var longitude: Double,
    var altitude: Double,
    var distance: Int,
    var speed: Float,
    var calories: Double,
    var moves: Double
) {
    val latLng: LatLng2 get() = LatLng2(latitude, longitude)
}
