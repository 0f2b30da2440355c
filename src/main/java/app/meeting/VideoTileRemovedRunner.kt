package app.meeting

import com.solnotor.lorlalia.meet.data.MeetAttendee
import kotlinx.coroutines.sync.withLock
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import app.meeting.MeetingManager.attendeeListeners
import app.meeting.MeetingManager.attendees
import app.meeting.MeetingManager.mutex
import app.meeting.MeetingManager.audioVideo

internal class VideoTileRemovedRunner(
    private val tile: VideoTileState
) {
    suspend fun run(): Unit = mutex.withLock {
        val attendee = if (tile.isLocalTile) attendees.values.firstOrNull { it.type == MeetAttendee.Type.User }
        else attendees.values.firstOrNull { it.attendeeId == tile.attendeeId }
        // audioVideo.v runs only when an attendee matches, before the stored tile is cleared;
        // listeners get the attendee as updated.
        attendee?.also { audioVideo.unbindVideoView(tile.tileId) }
            ?.apply { video = null }
            ?.also { dst -> attendeeListeners.forEach { it.onAttendeeUpdated(dst) } }
    }
}
