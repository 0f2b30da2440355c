/*
 * Room entity for one heart-rate reading, linked to an activity through the indexed activityId
 * column.
 */
package gps

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.UUID

@Entity(
    tableName = "gps_activity_heart_rate"
)
data class GpsActivityHeartRatePoint(
    @PrimaryKey
    var id: String = UUID.randomUUID().toString(),
    @ColumnInfo(index = true)
    var activityId: String,
    var heartRate: Int,
    val timestamp: Long = Calendar.getInstance().timeInMillis
)
