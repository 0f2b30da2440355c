/*
 * Settings and run state of one GPS activity, stored inside the GpsActivity row.
 */
package gps

import androidx.room.Ignore
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType

data class GpsActivityConfig(
    val userWeight: Double,
    val type: GpsActivityType,
    var hrDeviceAddress: String = "",
    @Ignore
    var startTime: Long = 0L,
    @Ignore
    var pauseTime: Long = 0L,
    @Ignore
    var pauseDuration: Long = 0L,
    @Ignore
    var paused: Boolean = false,
    @Ignore
    var status: GpsActivityStatus = GpsActivityStatus.ENDED
) {
    val activityType: GpsActivityType get() = type
}
