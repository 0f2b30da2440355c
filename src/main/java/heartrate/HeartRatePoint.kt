package heartrate

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One heart-rate value recorded during a live session: the attendee's external id, the value and the session time. */
@Entity(tableName = "heartratepoints")
data class HeartRatePoint(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val externalId: String,
    val hrValue: Int,
    val userTimerMills: Long,
    val timestamp: Long = System.currentTimeMillis()
)
