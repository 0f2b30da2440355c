package tracking

/** A summary value of an outdoor activity. */
data class ActivityItem(val key: String? = null, val value: String? = null)

/** A saved outdoor activity as stored on the phone. */
data class OutdoorActivity(
    val id: String = "",
    val name: String = "",
    val performedDate: String? = null,
    val items: List<ActivityItem> = emptyList(),
    val isCycling: Boolean = false
)

/** A GPS point of an activity: [time] in epoch seconds, altitude [a] and distance [d] in m. */
data class GpsPoint(val id: Long? = null, val activityId: String = "", val time: Long = 0,
                    val lat: Double = 0.0, val lon: Double = 0.0, val a: Double = 0.0, val d: Double = 0.0)

/** A heart-rate value of an activity at position [index] of its samples. */
data class HrPoint(val id: Long? = null, val activityId: String = "", val value: Int = 0, val index: Int = 0)

/** Seconds an activity spent in one heart-rate zone. */
data class HrZone(val activityId: String = "", val zone: Int = 0, val name: String? = null,
                  val minHr: Int = 0, val maxHr: Int = 0, val seconds: Int = 0)

/** The user's part in a calendar event on a day, as stored on the phone. */
data class TrackingActivity(
    val calendarEventId: String = "",
    val partitionDate: Int = 0,
    val attended: Boolean = false,
    val minutes: Int = 0,
    val calories: Int = 0,
    val averageHeartRate: Int? = null
)

typealias CalendarEventParticipation = TrackingActivity
