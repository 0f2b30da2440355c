package mapper

import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivityResponse
import tracking.TrackingActivity

/** Turns the service's participation in a calendar event into the stored [TrackingActivity]. */
object TrackingActivityMapper {
    fun toTrackingActivity(item: TrackingActivityResponse, calendarEventId: String) = TrackingActivity(
        calendarEventId, item.partitionDate, item.attended, item.minutes, item.calories, item.averageHeartRate
    )
}
