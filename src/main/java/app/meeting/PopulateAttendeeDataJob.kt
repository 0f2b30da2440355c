/*
 * Copies picture URL and nickname from a fetched attendee list onto the matching entries of
 * MeetingManager's attendees map. Entries are matched by externalId, and the work runs under the
 * shared mutex.
 */
package app.meeting

import app.meeting.MeetingManager.attendees
import app.meeting.MeetingManager.mutex
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Attendee
import kotlinx.coroutines.sync.withLock

class PopulateAttendeeDataJob(private val attendeeList: List<Attendee>) {
    suspend fun run() {
        mutex.withLock {
            for ((_, attendee) in attendees) {
                // Only the first match is used, and attendees with no match keep their current
                // values.
                attendeeList.firstOrNull(){
                    it.externalId == attendee.externalId
                }?.let{
                    attendee.pictureUrl = it.pictureUrl;
                    attendee.nickname = it.nickname
                }
            }
        }
    }
}
