package base

import android.app.Activity
import android.content.Intent
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

/** Opens the meeting screen of the event's online session. */
fun Activity.startMeeting(event: CalendarEvent, isService: Boolean) {
    startActivity(
        Intent().setClassName(this, "com.solnotor.lorlalia.meet.features.InMeetingActivity")
            .putExtra("eventId", event.id)
            .putExtra("meetingId", event.meetingId)
            .putExtra("facilityId", event.facilityId)
            .putExtra("isService", isService)
    )
}
