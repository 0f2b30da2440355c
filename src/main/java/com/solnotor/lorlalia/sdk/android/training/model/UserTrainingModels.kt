package com.solnotor.lorlalia.sdk.android.training.model

/** How an outdoor activity's distance is covered. */
enum class DistanceTypes { Walking, Running, Cycling }

/** A summary value of an outdoor activity (distance, duration, pace…). */
class ActivityDetailItem(val key: String? = null, val value: String? = null)

class ActivityDetail(val items: List<ActivityDetailItem>? = null)

/** A GPS point: [time] in epoch seconds, latitude, longitude, altitude [a] in m and distance [d] from the start in m. */
class GpsPointItem(val time: Double = 0.0, val lat: Double = 0.0, val lon: Double = 0.0, val a: Double = 0.0, val d: Double = 0.0)

class HeartRatesItem(val samplingRate: Int = 1, val values: List<Int>? = null)

/** Seconds spent in one heart-rate zone, between [minHr] and [maxHr]. */
class HrZoneItem(val zone: Int = 0, val minHr: Int = 0, val maxHr: Int = 0, val seconds: Int = 0)

/** A saved outdoor activity with its points, heart rates and zones. */
class OutdoorActivityItem(
    val id: String? = null,
    val name: String? = null,
    val performedDate: String? = null,
    val distanceType: DistanceTypes? = null,
    val activityDetail: ActivityDetail? = null,
    val gpsPoints: List<GpsPointItem>? = null,
    val heartRates: HeartRatesItem? = null,
    val hrZones: List<HrZoneItem>? = null
)

/** An action of the user's plan for a day; [date] in epoch ms. */
class UserActionItem(
    val id: String? = null,
    val name: String? = null,
    val date: Long? = null,
    val timesDone: Int = 0,
    val timesToDo: Int = 1
)

/** The user's totals. */
class UserCounterItem(val activities: Int = 0, val minutes: Int = 0, val calories: Int = 0)

/** The user's part in a calendar event on a day: attendance, what was tracked and the rating given. */
class TrackingActivityResponse(
    val calendarEventId: String? = null,
    val partitionDate: Int = 0,
    val attended: Boolean = false,
    val minutes: Int = 0,
    val calories: Int = 0,
    val averageHeartRate: Int? = null,
    val ratingEnabled: Boolean? = null,
    val rating: RatingItem? = null
)

class RatingItem(val values: List<Int>? = null)

/** A logged activity of the user; [date] in epoch ms, [partitionDate] as yyyyMMdd. */
class ActivityItem(
    val id: String? = null,
    val partitionDate: Int = 0,
    val name: String? = null,
    val date: Long? = null,
    val minutes: Int = 0,
    val calories: Int = 0
)
