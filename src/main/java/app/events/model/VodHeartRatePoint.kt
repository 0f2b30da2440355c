/*
 * Represents one heart-rate sample; by default it gets a random UUID and the current millis.
 */
package app.events.model

import java.util.Calendar
import java.util.UUID

data class VodHeartRatePoint (
    var id: String = UUID.randomUUID().toString(),
    var heartRate: Int,
    var userTimerMills: Long,
    val timestamp: Long = Calendar.getInstance().timeInMillis
)
