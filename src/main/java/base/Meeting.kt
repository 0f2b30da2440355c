package base

import android.app.Activity
import android.content.Intent
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import java.util.UUID

/**
 * Opens the meeting screen of the event's online session, with the extras it reads: the meeting, its name, the
 * trainer (staff), the event and its day, whether it is free, and a new id for this session's heart-rate values.
 */
fun Activity.startMeeting(event: CalendarEvent, isService: Boolean) {
    startActivity(
        Intent().setClassName(this, "com.solnotor.lorlalia.meet.features.InMeetingActivity")
            .putExtra("MEETING_ID", event.meetingId)
            .putExtra("MEETING_NAME", event.title)
            .putExtra("SESSION_ID", UUID.randomUUID().toString())
            .putExtra("staffId", event.staffId)
            .putExtra("eventId", event.id)
            .putExtra("partitionDate", event.partitionDate)
            .putExtra("isFree", event.isFree)
            .putExtra("facilityId", event.facilityId)
            .putExtra("isService", isService)
    )
}
