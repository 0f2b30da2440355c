package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.sync.withLock
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.attendees
import app.meeting.MeetingManager.mutex

internal class VideoTileAddedRunner(
    private val tile: VideoTileState
) {
    /**
     * With several matching attendees, only the first in map iteration order gets the tile.
     */
    suspend fun run(): Unit = mutex.withLock {
        // A local tile belongs to the user, a remote one to the attendee with the tile's id
        val attendee = if (tile.isLocalTile) attendees.values.firstOrNull { it.type == MeetAttendee.Type.User }
        else attendees.values.firstOrNull { it.attendeeId == tile.attendeeId }
        // With no matching attendee, the tile is dropped and no listener is called.
        attendee?.apply { video = tile }
            ?.also { dst -> attendeeListeners.forEach { it.onAttendeeUpdated(dst) } }
    }
}
